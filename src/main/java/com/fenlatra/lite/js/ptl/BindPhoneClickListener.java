/*
 * Dialog button handler that passes every click to the owner's bindphone method, whichever dialog
 * or button fired it.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

final class BindPhoneClickListener implements DialogInterface.OnClickListener {
	
	final PtlUserAccess owner;
	
	BindPhoneClickListener(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.bindphone();
	}
}
