/*
 * Expands the activity's search view when the search layout is clicked; a click on any other view
 * id, or a missing search view, does nothing.
 */
package com.fenlatra.lite.ui.local;

import android.view.View;

import com.melmemex.zhuishu.R;

final class SearchLayoutClickListener implements View.OnClickListener {
	final LocalActivity activity;

	SearchLayoutClickListener(LocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_layout:
			if (activity.searchView != null) {
				activity.searchView.expand();
			}
			break;
		}
	}
}
