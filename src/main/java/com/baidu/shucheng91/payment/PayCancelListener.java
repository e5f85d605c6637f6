/*
 * Cancel button of the confirmation, retry and recharge dialogs: cancels the dialog, sets the
 * purchase no-hint flags, and ends the attempt through case 4900.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

import com.baidu.shucheng91.util.CommonUtils;

final class PayCancelListener implements DialogInterface.OnClickListener {

	final PaymentHandler owner;

	PayCancelListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		CommonUtils.setPurchaseNoHintTmp();
		CommonUtils.setPurchaseNoHint(true);
		owner.dispatchMessage(4900);
	}
}
