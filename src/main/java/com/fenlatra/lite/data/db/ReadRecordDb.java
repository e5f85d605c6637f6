/*
 * Puts an opened flag in front of one book's ReadRecordCache, so repeated open or close calls
 * reach the cache at most once each. Before saving, it turns any ReadRecord into the storage row
 * type the cache takes.
 */
package com.fenlatra.lite.data.db;

import com.fenlatra.lite.c.store.ReadRecordCache;
import com.fenlatra.lite.data.ReadRecord;

/**
 * The read-position store of one book as the chapter cache uses it; it works through the shared
 * {@link ReadRecordCache} of that book. Use between {@link #open()} and {@link #close()}.
 */
public final class ReadRecordDb {
    private final ReadRecordCache cache;
    /**
     * Tells whether this wrapper has opened the cache; open, isOpen and close read and change it
     * only under the object lock.
     */
    private boolean opened;

    private ReadRecordDb(ReadRecordCache cache) {
        this.cache = cache;
    }

    public static ReadRecordDb getInstance(String bookId) {
        return new ReadRecordDb(ReadRecordCache.getInstance(bookId));
    }

    public synchronized void open() {
        if (!opened) {
            cache.open();
            opened = true;
        }
    }

    public synchronized boolean isOpen() {
        return opened;
    }

    public synchronized void close() {
        if (opened) {
            // The flag is cleared before the cache closes, so a second close finds it false and
            // does not reach the cache again.
            opened = false;
            cache.close();
        }
    }

    /** Stores the read position of the book. */
    public boolean saveRecord(ReadRecord record) {
        if (record == null) {
            return false;
        }
        // A record that already is a storage ReadRecord is saved as is. Any other record has its
        // index, name, URL, key, base URL and image URL copied into a new row.
        com.fenlatra.lite.storage.ReadRecord row = record instanceof com.fenlatra.lite.storage.ReadRecord
                ? (com.fenlatra.lite.storage.ReadRecord) record
                : new com.fenlatra.lite.storage.ReadRecord(record.getIndex(), record.getName(), record.getUrl(),
                        record.getKey(), record.getBaseUrl(), record.getImgUrl());
        return cache.saveRecord(row);
    }
}
