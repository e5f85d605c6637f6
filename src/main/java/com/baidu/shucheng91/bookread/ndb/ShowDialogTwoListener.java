/*
 * Click listener that has the EffectActivity show its dialog with id 1001 each time the view is
 * clicked.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

final class ShowDialogTwoListener implements View.OnClickListener {
	final EffectActivity activity;

	ShowDialogTwoListener(final EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.showDialog(1001);
	}
}
