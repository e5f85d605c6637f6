/*
 * Confirm handler for the purchase hint: it dismisses the dialog, stores a new PurchaseFlow in the
 * activity's paymentHelper field, gives it the activity's destination directory and starts the
 * payment.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final PurchaseHintActivity hintActivity;

    PurchaseConfirmListener(PurchaseHintActivity hintActivity) {
        super();
        this.hintActivity = hintActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
        hintActivity.paymentHelper = new PurchaseFlow(this, hintActivity, hintActivity.paymentEntity);
        hintActivity.paymentHelper.setDownloadPath(hintActivity.destineDirectory);
        hintActivity.paymentHelper.startPayment();
    }
}
