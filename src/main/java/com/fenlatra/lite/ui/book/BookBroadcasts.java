/*
 * Sends the app's two change broadcasts, one when book data changes and one when browsing history
 * changes. Both do nothing when given a null context.
 */
package com.fenlatra.lite.ui.book;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Helper to send customized broadcasts.
 */
public final class BookBroadcasts {
    /**
     * 发送书籍数据改变广播
     *
     * @param context context
     */
    public static void sendBookChanged(Context context) {
        if (context != null) {
            Intent intent = new Intent("com.fenlatra.lite.BOOK_CHANGED");
            final String rootPath = null;
            if (!TextUtils.isEmpty(rootPath)) {
                intent.putExtra("root_path", rootPath);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * 发送浏览记录改变广播
     *
     * @param context context
     */
    public static void sendHistoryChanged(Context context) {
        if (context != null) {
            // Carries no extras; receivers only learn that history changed.
            context.sendBroadcast(new Intent("com.fenlatra.lite.HISTORY_CHANGED"));
        }
    }
}
