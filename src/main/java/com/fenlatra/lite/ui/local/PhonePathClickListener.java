/*
 * Moves the phone list up one level: from "/sdcard/books" it goes to "/sdcard", and from "/sdcard"
 * to "/".
 */
package com.fenlatra.lite.ui.local;

import android.view.View;

final class PhonePathClickListener implements View.OnClickListener {
	final PhoneFragment fragment;

	PhonePathClickListener(PhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.filePath != null) {
			String parent = fragment.filePath.getParentPath();
			PhoneFragment.navigateTo(fragment, parent);
		}
	}
}
