/*
 * Gives one-call access to a book's chapter table. Each method fetches the ChapterCache for the
 * id, opens it, makes a single call and closes it in finally. A call that starts while another
 * caller holds the same id's cache open gets that same instance, and only bumps its count instead
 * of opening the table again. Failures are logged and become a zero, a null or a silent no-op.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.c.store.ChapterCache;

import java.util.ArrayList;

public final class ChapterCacheHelper {

    /**
     * Returns 0 both for an empty table and for a failure, so the two cannot be told apart from
     * here.
     */
    public static long getChapterCount(String id) {
        long count = 0;
        ChapterCache store = null;
        try {
            store = ChapterCache.getInstance(id);
            store.open();
            count = store.getCount();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return count;
    }

    public static Chapter getChapter(String id, int index) {
        Chapter item = null;
        ChapterCache store = null;
        try {
            store = ChapterCache.getInstance(id);
            store.open();
            // The index goes to the table unchanged; a missing chapter or a failure yields null.
            item = store.getChapter(index);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return item;
    }

    public static ArrayList<Chapter> getChapters(String id) {
        ArrayList<Chapter> items = null;
        ChapterCache store = null;
        try {
            store = ChapterCache.getInstance(id);
            store.open();
            items = store.getChapters();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return items;
    }

    /**
     * The boolean from saveChapters is dropped, so a failed write is only visible in the log.
     */
    public static void saveChapters(String id, ArrayList<Chapter> items) {
        ChapterCache store = null;
        try {
            store = ChapterCache.getInstance(id);
            store.open();
            store.saveChapters(items);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }

    /**
     * Delegates to the table's deleteChaptersFrom with the same index and drops its boolean
     * result.
     */
    public static void deleteChapter(String id, int index) {
        ChapterCache store = null;
        try {
            store = ChapterCache.getInstance(id);
            store.open();
            store.deleteChapter(index);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }
}
