/*
 * Builds one tab and one pager page for each entry that LocalTabs.TabInfo.create yields, and keeps
 * the tab strip and the pager in step through TabSelectListener and PagerChangeListener.
 */
package com.fenlatra.lite.ui.local;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;

import java.util.ArrayList;
import java.util.List;

/**
 * The two pages of local import (phone browser, smart scan) with their tab strip.
 */
final class LocalPagerAdapter extends FragmentPagerAdapter {
    final LocalActivity activity;
    final TabController tabs;
    final ViewPager pager;
    private final List<LocalTabs.TabInfo> infos = new ArrayList<LocalTabs.TabInfo>();

    LocalPagerAdapter(LocalActivity activity, TabController tabs, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.tabs = tabs;
        this.pager = pager;
        // The index grows until create returns null, so LocalTabs decides how many pages there
        // are; infos and the tabs are filled in the same order, so tab i matches page i.
        for (int i = 0; ; i++) {
            LocalTabs.TabInfo info = LocalTabs.TabInfo.create(i);
            if (info == null) {
                break;
            }
            infos.add(info);
            // newTab hands out a new tab of this controller.
            Tab tab = tabs.newTab();
            tab.setContent(info.getThumb());
            tab.setListener(new TabSelectListener(this));
            tabs.addTab(tab);
        }
        // Set only after infos is filled, so the pager's first getCount already sees every page.
        pager.setAdapter(this);
        pager.setOnPageChangeListener(new PagerChangeListener(this));
        tabs.selectTab(0, false);
    }

    @Override
    public Fragment getItem(int position) {
        LocalTabs.TabInfo info = infos.get(position);
        // Called only when the fragment manager holds no page under this position's tag; the
        // fragment is created by class name with the tab's arguments.
        return Fragment.instantiate(activity, info.getFragmentClass().getName(), info.getArgs());
    }

    @Override
    public int getCount() {
        return infos.size();
    }
}
