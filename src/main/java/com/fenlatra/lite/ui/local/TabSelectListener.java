/*
 * Reacts to tab selection: selecting tab 1 reports event 20005, and the pager follows the tab only
 * when the smooth-scroll flag is set, which PagerChangeListener passes as false. Reselect and
 * unselect do nothing.
 */
package com.fenlatra.lite.ui.local;

import com.stat.event.EventReporter;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;

final class TabSelectListener implements TabSelectionListener {
	final LocalPagerAdapter adapter;

	TabSelectListener(LocalPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onTabReselected(Tab tab, boolean smoothscroll) {
	}

	@Override
	public final void onTabSelected(Tab tab, boolean smoothscroll) {
		int position = tab.getPosition();
		if (position == 1) {
			EventReporter.send(adapter.activity, 20005, null);
		}
		if (smoothscroll) {
			adapter.pager.setCurrentItem(position);
		}
	}

	@Override
	public final void onTabUnselected(Tab tab) {
	}
}
