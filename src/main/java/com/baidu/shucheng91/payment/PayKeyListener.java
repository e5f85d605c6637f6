/*
 * Key handler of the confirmation dialog: Back counts as a cancel, setting the no-hint flags and
 * queuing 4900 as PayCancelListener does; returning false leaves the key unconsumed.
 */
package com.baidu.shucheng91.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.shucheng91.util.CommonUtils;

final class PayKeyListener implements DialogInterface.OnKeyListener {

	final PaymentHandler owner;

	PayKeyListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.setPurchaseNoHintTmp();
			CommonUtils.setPurchaseNoHint(true);
			owner.dispatchMessage(4900);
		}
		return false;
	}
}
