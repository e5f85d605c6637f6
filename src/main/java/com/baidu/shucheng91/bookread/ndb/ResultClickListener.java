/*
 * Click listener that sets the EffectActivity's resultCode as the activity result and finishes it,
 * so a changed option is reported.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

final class ResultClickListener implements View.OnClickListener {
	final EffectActivity activity;

	ResultClickListener(final EffectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.setResult(activity.resultCode);
		activity.finish();
	}
}
