/*
 * Button handler for a PtlSettingAccess dialog whose onClick takes no action, leaving the owner
 * untouched.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

final class PtlSettingCancelListener implements DialogInterface.OnClickListener {
	
	final PtlSettingAccess owner;
	
	PtlSettingCancelListener(PtlSettingAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
