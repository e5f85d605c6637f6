/*
 * Dialog button listener that switches off auto-add in BdlSettings; it starts no download and
 * leaves the dialog itself alone.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

import com.melmemex.shucheng.bookread.chaptercache.BdlSettings;

/**
 *
 * 禁用本地化缓存的确认对话框取消按钮点击监听器
 */
final class DisableBdlListener implements DialogInterface.OnClickListener {

    final TextViewerActivity activity;

    DisableBdlListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BdlSettings.setAutoAddBdl(false);
    }

}
