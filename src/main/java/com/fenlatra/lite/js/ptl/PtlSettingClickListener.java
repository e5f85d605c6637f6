/*
 * On a dialog click, queues the owner's ClearHistoryTask through the activity's runTask method.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

import com.baidu.shucheng91.BaseActivity;

final class PtlSettingClickListener implements DialogInterface.OnClickListener {
	
	final PtlSettingAccess owner;
	
	PtlSettingClickListener(PtlSettingAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// runTask exists only on BaseActivity, so a null or any other kind of activity skips the
		// task without notice.
		if(owner.mActivity != null && (owner.mActivity instanceof BaseActivity)) {
			((BaseActivity)owner.mActivity).runTask(owner.new ClearHistoryTask());
		}
	}
}
