/*
 * Subtype that only forwards its six constructor arguments to ReadRecord; it has no no-argument
 * constructor.
 */
package com.fenlatra.lite.storage;

/**
 * One row of the chapter-sync table of a book: the read position kept for the book, with short
 * accessors.
 */
public class SyncRecord extends ReadRecord {
    public SyncRecord(int index, String name, String url, String key, String baseUrl, String imgUrl) {
        super(index, name, url, key, baseUrl, imgUrl);
    }
}
