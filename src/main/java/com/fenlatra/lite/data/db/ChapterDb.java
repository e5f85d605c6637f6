/*
 * Wraps one book's ChapterCache so the chapter cache can open it, save one chapter or a list, and
 * close it. Every call goes straight through to the cache, and its boolean result comes back
 * unchanged.
 */
package com.fenlatra.lite.data.db;

import com.fenlatra.lite.c.store.ChapterCache;
import com.fenlatra.lite.storage.Chapter;

import java.util.ArrayList;

/**
 * The chapter store of one book as the chapter cache uses it; it works through the shared
 * {@link ChapterCache} of that book. Use between {@link #open()} and {@link #close()}.
 */
public final class ChapterDb {
    private final ChapterCache cache;

    private ChapterDb(ChapterCache cache) {
        this.cache = cache;
    }

    public static ChapterDb getInstance(String bookId) {
        // Each call makes a new wrapper, but the cache behind it comes from
        // ChapterCache.getInstance for the same book id.
        return new ChapterDb(ChapterCache.getInstance(bookId));
    }

    public void open() {
        cache.open();
    }

    public void close() {
        cache.close();
    }

    public boolean saveChapter(Chapter chapter) {
        return cache.saveChapter(chapter);
    }

    public boolean saveChapters(ArrayList<Chapter> chapters) {
        return cache.saveChapters(chapters);
    }
}
