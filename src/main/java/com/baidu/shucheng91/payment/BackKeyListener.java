/*
 * Closes the purchase hint when Back is pressed in its dialog: the dialog is cancelled and the
 * activity finishes with RESULT_CANCELED.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final PurchaseHintActivity activity;

    BackKeyListener(PurchaseHintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Action 0 is ACTION_DOWN, so only the press acts; returning false leaves the event to the
        // dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
            dialog.cancel();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        return false;
    }
}
