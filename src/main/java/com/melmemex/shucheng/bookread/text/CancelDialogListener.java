/*
 * Dialog button listener that cancels the dialog it belongs to and leaves the held activity
 * untouched.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

/**
 * 通用消息对话框的取消按钮点击监听器，去掉对话框
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

    final TextViewerActivity activity;

    CancelDialogListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel, unlike dismiss, also fires any cancel listener set on the dialog before closing
        // it.
        dialog.cancel();
    }

}
