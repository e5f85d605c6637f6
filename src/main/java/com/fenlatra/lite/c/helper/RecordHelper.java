/*
 * Loads the stored reading record for one book id through that id's ReadRecordCache, opening it
 * before the read and closing it after. Null means there is no record or a failure that was
 * logged.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.ReadRecord;
import com.fenlatra.lite.c.store.ReadRecordCache;

public final class RecordHelper {
    public static ReadRecord getRecord(String id) {
        ReadRecord item = null;
        ReadRecordCache store = null;
        try {
            store = ReadRecordCache.getInstance(id);
            store.open();
            item = store.getRecord();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return item;
    }
}
