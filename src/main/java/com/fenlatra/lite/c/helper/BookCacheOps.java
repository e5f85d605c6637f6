/*
 * Wraps one-off writes to a StickTable. Each static call builds a new table on the application
 * context, opens it, saves or deletes the stick time for a string key, and closes it in finally.
 * Failures are swallowed, so neither method tells its caller that it failed: store prints the
 * stack trace, while delete sends it through ErrorLogger.
 */
package com.fenlatra.lite.c.helper;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.StickTable;

/**
 * StickTable 记录的存取
 */
public final class BookCacheOps {

    public static void store(String key, long value) {
        StickTable stickTable = null;

        try {
            stickTable = new StickTable(ApplicationInit.appContext);
            stickTable.open();
            stickTable.saveStickTime(key, value);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The table is null here only when its constructor threw, so there is nothing to
            // close.
            if (stickTable != null) {
                stickTable.close();
            }
        }
    }

    public static void delete(String key) {
        StickTable stickTable = null;

        try {
            stickTable = new StickTable(ApplicationInit.appContext);
            stickTable.open();
            stickTable.deleteStickTime(key);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (stickTable != null) {
                stickTable.close();
            }
        }
    }
}
