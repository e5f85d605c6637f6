/*
 * Opens the avatar picker of the owning user-access object, and does nothing if that object has no
 * avatar helper.
 */
package com.fenlatra.lite.js.ptl;

final class AvatarRefreshRunnable implements Runnable {
	
	final PtlUserAccess owner;
	
	AvatarRefreshRunnable(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.mAvatarHelper != null) {
			owner.mAvatarHelper.showPicker();
		}
	}
}
