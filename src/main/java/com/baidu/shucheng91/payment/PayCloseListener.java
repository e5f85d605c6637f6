/*
 * Confirm button of the recharge-failure dialog (case 6600): dismisses it and ends the attempt
 * through case 4900.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

final class PayCloseListener implements DialogInterface.OnClickListener {
	
	final PaymentHandler owner;

	PayCloseListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.dispatchMessage(4900);
	}
}
