/*
 * Keeps the tab bar in step with the ViewPager: whenever the pager selects a page, the tab at the
 * same position is selected.
 */
package com.fenlatra.lite.ui.local;

import android.support.v4.view.ViewPager;

final class PagerChangeListener implements
		ViewPager.OnPageChangeListener {
	final LocalPagerAdapter adapter;

	PagerChangeListener(LocalPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The false flag matters: TabSelectListener only calls setCurrentItem when that flag is
		// true, so a flag passed on from here does not move the pager again.
		adapter.tabs.selectTab(position, false);
	}
}
