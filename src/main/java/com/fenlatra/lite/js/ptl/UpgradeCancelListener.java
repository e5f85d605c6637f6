/*
 * Negative-button handler of the upgrade prompt built by UpgradeRunnable; its onClick takes no
 * action of its own.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnClickListener {
	
	final UpgradeRunnable owner;
	
	UpgradeCancelListener(UpgradeRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
