/*
 * Keeps the ordered tab list for a TabStrip and drives selection. Each added tab first goes
 * through the strip's createTab, and the object it returns is both shown by the strip and stored
 * here; positions are renumbered on insert. Tabs built by newTab call back into setSelectedTab,
 * which compares by identity. Picking the same tab fires onTabReselected. Picking a new one
 * updates the strip highlight, then fires onTabUnselected on the old tab and onTabSelected on the
 * new one.
 */
package com.fenlatra.lite.widget.tabbar.impl;

import android.graphics.drawable.Drawable;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabStrip;

import java.util.ArrayList;

final public class TabManager implements TabController {
	
	private ArrayList<Tab> tabs;
	private Tab selectedTab;
	private TabStrip tabHost;

	public TabManager(final TabStrip tabHost) {
		this.tabHost = tabHost;
		tabs = new ArrayList<Tab>();
	}

	@Override
	final public Tab newTab() {
		return new TabImpl(this);
	}
	
	@Override
	final public void addTab(final Tab tab) {
		if (tab != null) {
			final Tab pickedTab = tabHost.createTab(tab);
			tabHost.addTab(pickedTab);
			insertTabAt(pickedTab, tabs.size());
		}
	}
	
	@Override
	final public void prependTab(final Tab tab) {
		if (tab != null) {
			final Tab pickedTab = tabHost.createTab(tab);
			tabHost.insertTab(pickedTab, 0);
			insertTabAt(pickedTab, 0);
		}
	}
	
	/**
	 * Prepending C to A at 0 and B at 1 gives C 0, A 1, B 2; only tabs after position are
	 * renumbered.
	 */
	private void insertTabAt(final Tab tab, final int position) {
		tab.setPosition(position);
		tabs.add(position, tab);
		final int count = tabs.size();
		for (int i = position + 1; i < count; i++) {
			tabs.get(i).setPosition(i);
		}
	}
	
	@Override
	public final void removeAllTabs() {
		// Clearing the selection first sends onTabUnselected to the current tab and clears the
		// strip highlight before the tabs are removed.
		if (selectedTab != null) {
			setSelectedTab(null, true);
		}
		tabs.clear();
		tabHost.removeAllTabs();
	}
	
	@Override
	final public void setSupportDivider(final Drawable divider) {
		tabHost.setSupportDivider(divider);
    }
	
	@Override
	public final void setShowSupportDividers(final int showDividers) {
		tabHost.setShowSupportDividers(showDividers);
    }
	
	/**
	 * position must be in range, because getTab returns null outside 0 to size-1.
	 */
	@Override
	final public void selectTab(final int position, final boolean animated) {
		getTab(position).select(animated);
	}

	final void setSelectedTab(final Tab pickedTab, final boolean animated) {
		if (selectedTab == pickedTab) {
			if (selectedTab != null) {
				final TabSelectionListener listener = selectedTab.getListener();
				if (listener != null) {
					listener.onTabReselected(selectedTab, animated);
				}
			}
		} else {
			// -1 unselects every tab view in the strip.
			tabHost.setTabSelected(pickedTab != null ? pickedTab.getPosition() : -1);
			if (selectedTab != null) {
				final TabSelectionListener listener = selectedTab.getListener();
				if (listener != null) {
					listener.onTabUnselected(selectedTab);
				}
			}
			selectedTab = pickedTab;
			if (selectedTab != null) {
				final TabSelectionListener listener = selectedTab.getListener();
				if (listener != null) {
					listener.onTabSelected(selectedTab, animated);
				}
			}
		}
	}

    @Override
    public int getSelectedIndex() {
        if(selectedTab != null) {
            return selectedTab.getPosition();
        } else {
            return -1;
        }
    }

    @Override
    final public Tab getTab(final int position) {
		final int count = tabs.size();
		if (position >= 0 && position < count) {
			return tabs.get(position);
		}
		return null;
	}

}
