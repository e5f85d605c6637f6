/*
 * "Recharge now" button of the RechargeHandler prompt. It dismisses the dialog before starting the
 * recharge for the handler's action.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

final class RechargeConfirmListener implements DialogInterface.OnClickListener {

	final RechargeHandler handler;

	RechargeConfirmListener(RechargeHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		RechargePandaCoinNdAction.startRecharge(handler.action);
	}

}
