/*
 * Dialog button listener that turns auto-add on in BdlSettings and then starts a background thread
 * running EnableBdlRunnable.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

import com.melmemex.shucheng.bookread.chaptercache.BdlSettings;

/**
 *
 * 启用本地化缓存的确认对话框确定按钮点击监听器
 */
final class EnableBdlListener implements DialogInterface.OnClickListener {

    final TextViewerActivity activity;

    EnableBdlListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The setting is written on the calling thread before the worker thread is started.
        BdlSettings.setAutoAddBdl(true);

        // The runnable reaches the activity through this listener's activity field.
        Thread bdlLoadThread = new Thread(new EnableBdlRunnable(this));
        bdlLoadThread.start();
    }

}
