/*
 * Dialog button handler that forwards every click to the owner's doLogin, whichever button was
 * pressed.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

final class LoginClickListener implements DialogInterface.OnClickListener {
	
	final PtlUserAccess owner;
	
	LoginClickListener(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.doLogin();
	}
}
