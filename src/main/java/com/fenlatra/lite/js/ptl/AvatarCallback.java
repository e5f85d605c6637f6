/*
 * When an avatar becomes ready, asks the owner's activity to refresh its web content through a
 * broadcast, but only while the owner has a web strip.
 */
package com.fenlatra.lite.js.ptl;

import com.fenlatra.lite.avatar.AvatarHelper;
import com.fenlatra.lite.webkit.WebViewHelper;

final class AvatarCallback implements AvatarHelper.AvatarCallback {
	
	final PtlUserAccess owner;
	
	AvatarCallback(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void onAvatarReady() {
		if (owner.mWebStrip != null) {
			WebViewHelper.sendRefreshBroadcast(owner.mActivity, 2);
		}
	}
}
