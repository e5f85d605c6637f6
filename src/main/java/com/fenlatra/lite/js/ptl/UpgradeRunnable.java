/*
 * Shows an upgrade prompt whose message comes from the given UpgradeInfo. Confirming hands that
 * same info to the owner's startUpgrade through UpgradeConfirmListener, and cancelling goes to
 * UpgradeCancelListener.
 */
package com.fenlatra.lite.js.ptl;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;
import com.fenlatra.lite.storage.UpgradeInfo;

final class UpgradeRunnable implements Runnable {
	
	final PtlUpgradeAccess owner;
	
	UpgradeRunnable(PtlUpgradeAccess owner, UpgradeInfo upgradeInfo) {
		this.owner = owner;
		this.upgradeInfo = upgradeInfo;
	}

	private final UpgradeInfo upgradeInfo;
	
	@Override
	public final void run() {
		// With no activity, or one that is finishing, no prompt appears, and so the upgrade cannot
		// be started from here.
		if ((owner.mActivity != null) && !owner.mActivity.isFinishing()) {
			AlertDialogBuilder builder = new AlertDialogBuilder(
					owner.mActivity);
			builder.setTitle(R.string.lite_tip_upgrade);
			builder.setMessage(upgradeInfo.getMessage());
			builder.setPositiveButton(R.string.lite_upgrade,
					new UpgradeConfirmListener(this, upgradeInfo));
			builder.setNegativeButton(R.string.lite_cancel, new UpgradeCancelListener(this));
			builder.show();
		}
	}
}
