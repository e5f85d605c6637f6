/*
 * Opens the set-password screen from the owner's activity, with its result delivered back to that
 * activity under request code 2051.
 */
package com.fenlatra.lite.js.ptl;

import android.content.Intent;

import com.fenlatra.lite.ui.mine.SetPasswordActivity;

final class SetPasswordRunnable implements Runnable {
	
	final PtlUserAccess owner;
	
	SetPasswordRunnable(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(owner.mActivity, SetPasswordActivity.class);
		owner.mActivity.startActivityForResult(intent, 2051);
	}
}
