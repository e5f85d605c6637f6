/*
 * Confirm-button listener that runs the action matching the code given at construction and then
 * dismisses the dialog.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.DialogInterface;

/**
 *
 * 通用消息对话框的确定按钮点击监听器，触发相应的事件
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final TextViewerActivity activity;

    private final int action;

    ConfirmDialogListener(TextViewerActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Only code 457 has an action, reloadBareSetup; any other code simply closes the
            // dialog.
            case 457:
                activity.reloadBareSetup();
                break;
        }
        // Runs after the action for every code.
        dialog.dismiss();
    }

}
