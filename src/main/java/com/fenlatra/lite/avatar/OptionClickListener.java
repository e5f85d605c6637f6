/*
 * Item listener for the avatar picker: it dismisses the dialog, then starts the camera for item 0
 * or the gallery for item 1, and ignores other indexes.
 */
package com.fenlatra.lite.avatar;

import android.content.DialogInterface;

final class OptionClickListener implements DialogInterface.OnClickListener {
	final AvatarHelper helper;

	OptionClickListener(AvatarHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			helper.startCamera();
			break;

		case 1:
			helper.startGallery();
			break;

		default:
			break;
		}
	}
}
