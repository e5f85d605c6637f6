/*
 * Mirrors ChapterCache for a book's reading-record table: one ChapterSyncTable per id under the
 * "mix" tag, reference counted. It is kept in a static map from first open to last close, so
 * callers that overlap on the same id share one instance.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.ChapterSyncTable;
import com.fenlatra.lite.storage.ReadRecord;
import com.fenlatra.lite.storage.StorageUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 配合{@link #open()}, {@link #close()}使用
 */
public final class ReadRecordCache extends RefCountedDb {

    @Override
    protected final BaseDatabase getDatabase() {
        return store;
    }

    private static final ConcurrentHashMap<String, ReadRecordCache> instances = new ConcurrentHashMap<String, ReadRecordCache>();
    public static synchronized ReadRecordCache getInstance(String id) {
        String key = StorageUtils.joinWithUnderscore(id, "mix");
        ReadRecordCache instance = instances.get(key);
        // A mapped instance is reused only while it is open; otherwise a new cache and table are
        // built for the key.
        return instance == null ? new ReadRecordCache(key, id, "mix") : instance;
    }

    private final String key;

    private final ChapterSyncTable store;

    private ReadRecordCache(String key, String id, String tag) {
        this.key = key;
        store = ChapterSyncTable.create(ApplicationInit.appContext, id, tag);
    }

    @Override
    protected final void onOpen() {
        super.onOpen();
        instances.put(key, this);
    }

    @Override
    protected final void onClose() {
        super.onClose();
        instances.remove(key);
    }

    public final ReadRecord getRecord() {
        return store.load();
    }

    public final boolean saveRecord(ReadRecord item) {
        return store.insert(item);
    }

    /**
     * Answers by loading the whole record through load and checking it for null, so it costs as
     * much as getRecord.
     */
    public final boolean hasRecords() {
        return store.load() != null;
    }
}
