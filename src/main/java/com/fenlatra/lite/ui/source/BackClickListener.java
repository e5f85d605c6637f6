/*
 * Forwards clicks on the top bar's back icon to the activity's navigateBack, keeping that
 * activity.
 */
package com.fenlatra.lite.ui.source;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	BackClickListener(BookSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.navigateBack();
	}

	final BookSourceActivity activity;
}
