/*
 * Saves and looks up UpdateInfo records in the shared RecordDb instance, opening it for each call
 * and closing it in finally. Exceptions are logged and dropped. After a failure saveEntry silently
 * does nothing, and loadEntry returns null, which a caller cannot tell apart from a lookup that
 * found no record.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.c.store.RecordDb;

/**
 * RecordDb 记录的存取
 */
public final class EntryCacheOps {

    public static void saveEntry(UpdateInfo key) {
        RecordDb downloadDB = null;

        try {
            downloadDB = RecordDb.getInstance();
            downloadDB.open();
            downloadDB.add(key);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (downloadDB != null) {
                downloadDB.close();
            }
        }
    }

    public static UpdateInfo loadEntry(String key) {
        RecordDb downloadDB = null;
        UpdateInfo result = null;

        try {
            downloadDB = RecordDb.getInstance();
            downloadDB.open();
            result = downloadDB.getByName(key);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (downloadDB != null) {
                downloadDB.close();
            }
        }

        // Stays null if getInstance, open or getByName threw.
        return result;
    }
}
