/*
 * Reads the UpgradeInfo stored for a package name from an UpgradeDao built on the application
 * context, opening and closing it around the single lookup. Any exception is logged and yields
 * null. getUpgradeInfo only delegates to loadItem.
 */
package com.fenlatra.lite.c.helper;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.UpgradeDao;
import com.fenlatra.lite.storage.UpgradeInfo;

/**
 * 按包名读取 UpgradeDao 记录
 */
public final class ItemCacheOps {

    public static UpgradeInfo loadItem(String key) {
        UpgradeDao browserDB = null;
        UpgradeInfo result = null;

        try {
            browserDB = new UpgradeDao(ApplicationInit.appContext);
            browserDB.open();
            result = browserDB.getByPackageName(key);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (browserDB != null) {
                browserDB.close();
            }
        }

        // Null if the DAO could not be built, opened or queried.
        return result;
    }

    /** Same as {@link #loadItem(String)}: the stored upgrade info of a package. */
    public static UpgradeInfo getUpgradeInfo(String key) {
        return loadItem(key);
    }
}
