/*
 * Try-again button of the case 5400 dialog: queues confirmation (5200), which runs after this
 * click returns and the dialog is dismissed.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

final class PayRecheckListener implements DialogInterface.OnClickListener {

	final PaymentHandler owner;

	PayRecheckListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dispatchMessage(5200);
		dialog.dismiss();
	}
}
