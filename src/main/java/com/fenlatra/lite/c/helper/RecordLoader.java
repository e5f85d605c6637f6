/*
 * Reads the push settings from a new PushDatabase on the application context.
 */
package com.fenlatra.lite.c.helper;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.PushDatabase;
import com.fenlatra.lite.storage.PushInfo;

public final class RecordLoader {
    public static PushInfo load() {
        PushDatabase store = null;
        try {
            store = new PushDatabase(ApplicationInit.appContext);
            store.open();
            // Returning from inside try still runs the finally block, so the database is closed
            // before the result reaches the caller; on an exception the method falls through to
            // return null.
            return store.queryPushInfo();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return null;
    }
}
