/*
 * Only a name: the private constructor prevents instances, so callers use the static methods it
 * inherits.
 */
package com.baidu.shucheng91.bookread.ndb.database;

import android.content.Context;

/**
 * The download database under the name some callers use; see
 * {@link com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase}.
 */
public class DownloadDatabase extends com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase {
    private DownloadDatabase(Context context) {
        super(context);
    }
}
