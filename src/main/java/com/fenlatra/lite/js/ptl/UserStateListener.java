/*
 * Login listener bound to a PtlUserAccess owner; this class declares no callback bodies of its
 * own.
 */
package com.fenlatra.lite.js.ptl;

import com.fenlatra.lite.login.ThirdPartyLoginHelper;

final class UserStateListener implements ThirdPartyLoginHelper.LoginListener {
	
	final PtlUserAccess owner;
	
	UserStateListener(PtlUserAccess owner) {
		this.owner = owner;
	}

	
}
