/*
 * Wraps one ChapterCache built from a book id and a chapter id, and passes list loads, saves and
 * single-chapter lookups through to it. A single lookup reads the cache first and loads a batch
 * starting at the requested index only when the chapter is absent. In replace mode the cache read
 * is skipped, so the lookup goes straight to the load.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.storage.StorageUtils;
import com.fenlatra.lite.storage.WriteMode;

import java.util.ArrayList;

public final class BdlChapterStore {
    private ChapterCache store;

    public BdlChapterStore(String bookId, String chapterId) {
        store = new ChapterCache(bookId, chapterId);
    }

    /**
     * Loads in APPEND mode from offset 0 with a batch size of 0.
     */
    public final ArrayList<Chapter> appendChapters() {
        return loadChapters(WriteMode.APPEND, 0, 0);
    }

    public final ArrayList<Chapter> replaceChapters() {
        return store.fetchChapters(WriteMode.REPLACE);
    }

    public final void saveChapters(ArrayList<Chapter> chapterList) {
        store.saveChapters(chapterList);
    }

    private ArrayList<Chapter> loadChapters(WriteMode writeMode, int offset, int batchSize) {
        return store.loadChapters(writeMode, offset, batchSize);
    }

    public final ArrayList<Chapter> getAllChapters() {
        return store.getChapters();
    }

    public final long getTotalCount() {
        return store.getChapterCount();
    }

    public final Chapter getChapter(int index, WriteMode write_mode) {
        // Uses 100 as the batch size, passed through getChapterOrFetch's offset parameter.
        return getChapterOrFetch(index, 100, write_mode);
    }

    /**
     * Example: getChapterOrFetch(5, 100, APPEND) returns chapter 5 if it is cached. Otherwise it
     * loads from index 5 with batch size 100 and reads index 5 again, which may still give null.
     * WriteMode.NONE never triggers a load.
     */
    public final Chapter getChapterOrFetch(int index, int offset, WriteMode write_mode) {
        Chapter chapter = StorageUtils.isReplaceMode(write_mode) ? null : store.getChapter(index);
        if (chapter == null && write_mode != WriteMode.NONE) {
            loadChapters(write_mode, index, offset);
            chapter = store.getChapter(index);
        }
        return chapter;
    }

    public final String getChapterText(Chapter chapter) {
        return chapter != null ? store.getChapterPath(chapter) : null;
    }

    public final String getChapterPath(Chapter chapter) {
        return chapter != null ? store.cacheChapter(chapter) : null;
    }

    /** Downloads the chapter into its cache file (as getChapterPath does) and returns the path. */
    public final String cacheChapter(Chapter chapter) {
        return getChapterPath(chapter);
    }

    public final void clear() {
        store.cancelRequest();
    }

    public final String getCacheKey() {
        return store.getChapterId();
    }
}
