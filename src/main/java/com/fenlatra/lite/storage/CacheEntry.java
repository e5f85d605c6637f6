/*
 * Holds one cache entry's file, type, charset and expiry time in public fields.
 */
package com.fenlatra.lite.storage;

/**
 * One cached web resource: the file that holds it, its content type and charset, and when it
 * expires. mimeType and encoding carry the same values as contentType and charset.
 */
public class CacheEntry {
    public String cacheFile;
    public String contentType;
    public String charset;
    public long expireTime;
    public String mimeType;
    public String encoding;

    public CacheEntry(String cacheFile, String contentType, String charset, long expireTime) {
        this.cacheFile = cacheFile;
        this.contentType = contentType;
        this.charset = charset;
        this.expireTime = expireTime;
        // The copies are made only here, so a later write to contentType or charset leaves
        // mimeType and encoding with the old values.
        this.mimeType = contentType;
        this.encoding = charset;
    }
}
