/*
 * Top bar handler for LocalActivity: search opens the search screen and back calls the activity's
 * goBack, while the menu, menu item and custom view callbacks do nothing.
 */
package com.fenlatra.lite.ui.local;

import android.view.View;

import com.melmemex.zhuishu.R;
import com.stat.event.EventReporter;
import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

final class LocalActivityCallback implements TopBar.TopBarCallback {
	final LocalActivity activity;

	LocalActivityCallback(LocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSearchClick() {
		// Reports event 20008 first, then builds a SearchFragment, attaches it to the activity and
		// places it in the R.id.container host, replacing what was shown there.
		EventReporter.send(activity, 20008, null);
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.attachTo(activity);
		activity.getFragmentHost(R.id.container).replace(searchFragment);
	}

	@Override
	public final void onMenuItemClick(TopMenuItem menuItem) {
	}

	@Override
	public final void onBackClick() {
		activity.goBack();
	}

	@Override
	public final void onMenuClick() {
	}

	@Override
	public final void onCustomViewClick(View v) {
	}
}
