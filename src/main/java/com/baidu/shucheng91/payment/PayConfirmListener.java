/*
 * Pay button of the confirmation dialog (case 5200): copies the temporary no-hint value into the
 * stored setting, then sends the payment request through case 5300.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

import com.baidu.shucheng91.util.CommonUtils;

final class PayConfirmListener implements DialogInterface.OnClickListener {
	
	final PaymentHandler owner;

	PayConfirmListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		CommonUtils.setPurchaseNoHint(CommonUtils.getPurchaseNoHintTmp());
		owner.dispatchMessage(5300);
	}
}
