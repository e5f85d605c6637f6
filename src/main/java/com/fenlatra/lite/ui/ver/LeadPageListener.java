/*
 * Dismisses the guide fragment when the pager selects index pageBackgrounds.length, which is 3
 * with three backgrounds: the transparent page past the last guide page. Scroll callbacks are
 * ignored.
 */
package com.fenlatra.lite.ui.ver;

import android.support.v4.view.ViewPager;

final class LeadPageListener implements ViewPager.OnPageChangeListener {
	final LeadFragment fragment;
	LeadPageListener(LeadFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onPageSelected(int position) {
		if (position == LeadFragment.pageBackgrounds.length) {
			fragment.dismiss();
		}
	}
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
}
