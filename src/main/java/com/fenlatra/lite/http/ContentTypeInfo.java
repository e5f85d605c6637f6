/*
 * Holds a MIME type and charset pair, set once in the constructor and exposed only through
 * getters.
 */
package com.fenlatra.lite.http;

public final class ContentTypeInfo {

    private String mimeType;
    private String charset;

    public ContentTypeInfo(String mimeType, String charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final String getCharset() {
        return charset;
    }

}
