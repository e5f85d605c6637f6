/*
 * Moves the pager to the selected tab's position only when the selection carries the focus flag.
 * Selections made in code with the flag false, such as those from PageChangeListener and addEntry,
 * leave the pager alone, which stops the two listeners from triggering each other.
 */
package com.fenlatra.lite.ui.discover;

import com.fenlatra.lite.widget.tabbar.Tab;

final class PagerTabListener implements com.fenlatra.lite.widget.tabbar.TabSelectionListener {
    final DiscoverPagerAdapter adapter;

    PagerTabListener(DiscoverPagerAdapter dpa) {
        adapter = dpa;
    }

    @Override
    public final void onTabSelected(Tab tab, boolean focus) {
        if (focus) {
            int index = tab.getPosition();
            adapter.viewPager.setCurrentItem(index);
        }
    }

    @Override
    public final void onTabUnselected(Tab selectedTab) {
    }

    @Override
    public final void onTabReselected(Tab selectedTab, boolean pressed) {
    }
}
