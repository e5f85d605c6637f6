/*
 * Empties the search history table when called, using a fresh SearchHistoryTable on the
 * application context rather than a reference-counted store, and closing it whenever construction
 * succeeded.
 */
package com.fenlatra.lite.c.helper;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.SearchHistoryTable;

public final class ReaderInitializer {
    public static void initialize() {
        SearchHistoryTable store = null;
        try {
            store = new SearchHistoryTable(ApplicationInit.appContext);
            store.open();
            store.clear();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }
}
