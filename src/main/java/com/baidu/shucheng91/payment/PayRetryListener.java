/*
 * Try-again button of the pay-failure dialog (case 6700): queues a new payment request (5300),
 * then dismisses the dialog.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

final class PayRetryListener implements DialogInterface.OnClickListener {

	final PaymentHandler owner;

	PayRetryListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dispatchMessage(5300);
		dialog.dismiss();
	}
}
