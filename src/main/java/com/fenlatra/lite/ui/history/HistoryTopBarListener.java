/*
 * Handles the history page's top bar: the back button sends an empty message through the fragment
 * and the right button calls notifyBack. The menu, title and custom-view callbacks do nothing.
 */
package com.fenlatra.lite.ui.history;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

final class HistoryTopBarListener implements TopBar.TopBarCallback {
	final HistoryFragment fragment;

	HistoryTopBarListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onBackClick() {
		fragment.notifyMessage("");
	}

	@Override
	public final void onRightButtonClick() {
		fragment.notifyBack();
	}

	@Override
	public final void onMenuClick(TopMenuItem menuItem) {
	}

	@Override
	public final void onTitleClick() {
	}

	@Override
	public final void onCustomViewReady(View customView) {
	}

}
