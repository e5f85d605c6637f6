/*
 * Click handler for the purchase hint's cancel button: it cancels the dialog, then finishes the
 * activity with RESULT_CANCELED so the caller sees the purchase was declined.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;

final class PurchaseCancelListener implements DialogInterface.OnClickListener {
    final PurchaseHintActivity activity;

    PurchaseCancelListener(PurchaseHintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
