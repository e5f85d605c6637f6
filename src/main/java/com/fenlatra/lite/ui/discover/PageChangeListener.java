/*
 * Keeps the tab bar in step with swipes: when the pager settles on a page, the tab at the same
 * index is selected with focus false, so PagerTabListener does not move the pager again.
 */
package com.fenlatra.lite.ui.discover;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final DiscoverPagerAdapter adapter;

    PageChangeListener(DiscoverPagerAdapter owner) {
        adapter = owner;
    }

    @Override
    public final void onPageSelected(int newIndex) {
        adapter.tabBar.selectTab(newIndex, false);
    }

    @Override
    public final void onPageScrolled(int index, float arg1, int arg2) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
