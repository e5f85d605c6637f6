/*
 * Click listener that has the EffectActivity show its dialog with id 1000 each time the view is
 * clicked.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

final class ShowDialogOneListener implements View.OnClickListener {
	final EffectActivity activity;

	ShowDialogOneListener(final EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.showDialog(1000);
	}
}
