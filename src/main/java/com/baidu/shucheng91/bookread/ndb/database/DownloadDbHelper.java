/*
 * init ignores its context. isDownloading opens the database through the app-wide context.
 */
package com.baidu.shucheng91.bookread.ndb.database;

import android.content.Context;

/**
 * Opens the download database ahead of its first use, so later queries find it ready.
 */
public final class DownloadDbHelper {
    private DownloadDbHelper() {
    }

    public static void init(Context context) {
        DownloadDatabase.isDownloading();
    }
}
