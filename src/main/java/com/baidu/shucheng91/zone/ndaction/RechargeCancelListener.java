/*
 * Cancel button of the recharge prompt. It only cancels the dialog and never starts a recharge.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

final class RechargeCancelListener implements DialogInterface.OnClickListener {

	final RechargePandaCoinNdAction action;

	RechargeCancelListener(RechargePandaCoinNdAction action) {
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}

}
