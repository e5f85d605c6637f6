/*
 * Negative-button listener for the avatar picker dialog; its onClick does nothing.
 */
package com.fenlatra.lite.avatar;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final AvatarHelper helper;

	CancelClickListener(AvatarHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
