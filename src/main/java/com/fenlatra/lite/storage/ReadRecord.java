/*
 * Storage-side subtype of the data ReadRecord that adds no state; its constructor passes its six
 * arguments on in the same order.
 */
package com.fenlatra.lite.storage;

/**
 * Read position of one book as the chapter-sync table stores it; see
 * {@link com.fenlatra.lite.data.ReadRecord}.
 */
public class ReadRecord extends com.fenlatra.lite.data.ReadRecord {
    public ReadRecord() {
    }

    public ReadRecord(int index, String name, String url, String key, String baseUrl, String imgUrl) {
        super(index, name, url, key, baseUrl, imgUrl);
    }
}
