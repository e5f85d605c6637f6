/*
 * Connects the tab bar to the menu fragment. A touched tab closes the menu and passes the tab's
 * position to the fragment's listener. The fragment's listener field is read at the moment of
 * selection, so it may be set or replaced at any time.
 */
package com.fenlatra.lite.ui.menu;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;

/**
 * Turns a tab selection into a menu choice.
 */
final class SmartMenuTabListener implements TabSelectionListener {
	final SmartMenuFragment fragment;
	
	SmartMenuTabListener(SmartMenuFragment spaceFragment) {
		this.fragment = spaceFragment;
	}

	/**
	 * Unselect and reselect events do nothing, so touching the tab that is already selected leaves
	 * the menu open.
	 */
	@Override
	public final void onTabUnselected(Tab tab) {
	}

	@Override
	public final void onTabSelected(Tab tab, boolean fromTouch) {
		// Only touch selections count; programmatic selections are ignored. The menu is dismissed
		// even when no listener is set to receive the position.
		if (fromTouch) {
			fragment.dismiss();
			int position = tab.getPosition();
			if (null != fragment.listener) {
				fragment.listener.onItemSelected(position);
			}
		}
	}

	@Override
	public final void onTabReselected(Tab tab, boolean fromTouch) {
	}
}
