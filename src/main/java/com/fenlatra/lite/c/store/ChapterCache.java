/*
 * Gives reference-counted access to one book's chapter table, built by ChapterTable.create for the
 * id and the fixed "mix" tag. While at least one caller has it open, the instance sits in a static
 * map under its key, so getInstance hands later callers the same object. After the last close it
 * is removed, and the next getInstance builds a new one.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.storage.ChapterTable;
import com.fenlatra.lite.storage.StorageUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 章节database
 * 配合{@link #open()}, {@link #close()}使用, 打开期间可通过{@link #getInstance(String)}取得同一实例
 */
public final class ChapterCache extends RefCountedDb {

    @Override
    protected final BaseDatabase getDatabase() {
        return store;
    }

    /**
     * Holds only open instances: an entry exists from the first open to the last close.
     */
    private static final ConcurrentHashMap<String, ChapterCache> instances = new ConcurrentHashMap<String, ChapterCache>();
    public static synchronized ChapterCache getInstance(String id) {
        // The key combines the id with the "mix" tag via StorageUtils.joinWithUnderscore.
        String key = StorageUtils.joinWithUnderscore(id, "mix");
        ChapterCache instance = instances.get(key);
        return instance == null
                ? new ChapterCache(key, id, "mix")
                : instance;
    }

    private final String key;

    private final ChapterTable store;

    private ChapterCache(String key, String id, String tag) {
        this.key = key;
        store = ChapterTable.create(ApplicationInit.appContext, id, tag);
    }

    @Override
    protected final void onOpen() {
        super.onOpen();
        // This runs only on the first open, after the table itself has been opened, so getInstance
        // never hands out a mapped instance whose table was not opened first.
        instances.put(key, this);
    }

    @Override
    protected final void onClose() {
        super.onClose();
        // Unregistering on the last close means a later getInstance builds a fresh ChapterCache
        // and a new table object.
        instances.remove(key);
    }

    public final long getCount() {
        return store.count();
    }

    public final Chapter getChapter(int index) {
        return store.getChapter(index);
    }

    public final ArrayList<Chapter> getChapters() {
        return store.getAllChapters();
    }

    public final boolean saveChapters(ArrayList<Chapter> chapters) {
        return store.saveChapters(chapters);
    }

    public final boolean saveChapter(Chapter chapter) {
        return store.saveChapter(chapter);
    }

    public final boolean deleteChapter(int index) {
        return store.deleteChaptersFrom(index);
    }
}
