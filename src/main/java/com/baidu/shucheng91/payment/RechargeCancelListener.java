/*
 * Close button of the payment-success dialog: cancels it, sets entityStatus and the entity amount
 * to 4, and reports the stored result, or -90 when none, through handleResult without starting a
 * download.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;

import com.baidu.shucheng91.common.ResultMessage;

final class RechargeCancelListener implements DialogInterface.OnClickListener {
	
	final PaymentHandler owner;

	RechargeCancelListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.entityStatus = 4;
		owner.entity.setAmount(4);
		ResultMessage result = owner.resultBundle.getParcelable("code_result_message");
		if (result == null) {
			result = new ResultMessage(-90);
		}
		owner.handleResult(result);
	}
}
