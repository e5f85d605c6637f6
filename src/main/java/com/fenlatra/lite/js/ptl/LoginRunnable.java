/*
 * Starts the account login screen from the owner's activity for a result, which returns to that
 * activity under request code 2053.
 */
package com.fenlatra.lite.js.ptl;

import android.content.Intent;

import com.fenlatra.lite.ui.mine.AccountLoginActivity;

final class LoginRunnable implements Runnable {
	
	final PtlUserAccess owner;
	
	LoginRunnable(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(owner.mActivity, AccountLoginActivity.class);
		owner.mActivity.startActivityForResult(intent, 2053);
	}
}
