/*
 * Positive-button handler of the upgrade prompt that keeps the UpgradeInfo shown in the dialog and
 * hands it to the PtlUpgradeAccess behind the runnable to start the upgrade.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

import com.fenlatra.lite.storage.UpgradeInfo;

final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	
	final UpgradeRunnable owner;
	
	UpgradeConfirmListener(UpgradeRunnable owner, UpgradeInfo upgradeInfo) {
		this.owner = owner;
		this.upgradeInfo = upgradeInfo;
	}

	private final UpgradeInfo upgradeInfo;
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.startUpgrade(upgradeInfo);
	}
}
