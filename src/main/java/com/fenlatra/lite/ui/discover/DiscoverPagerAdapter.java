/*
 * Feeds the discover pager with one tab-bar tab and one web strip per TabEntry; the strips are
 * created lazily in instantiateItem and cached by position in pages. The pager and the tab bar are
 * kept in step through PageChangeListener and PagerTabListener, both created here. The constructor
 * attaches the adapter to the pager, so the pager and the tab bar must exist before construction.
 * destroyItem only detaches a strip's view; strips are destroyed only in clearEntries and release,
 * and release nulls the lists, so the adapter cannot serve pages after it.
 */
package com.fenlatra.lite.ui.discover;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.js.ptl.PtlBookAccess;
import com.fenlatra.lite.js.ptl.PtlFrontiaAccess;
import com.fenlatra.lite.g.d.cache.CacheFactory;
import com.fenlatra.lite.webkit.CacheModeWebViewClient;
import com.fenlatra.lite.webkit.impl.SwipeContainerWebStrip;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.BookAccess;
import com.fenlatra.lite.webkit.js.FrontiaAccess;
import com.fenlatra.lite.widget.pager.SuperPagerAdapter;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabController;

import java.util.ArrayList;

/**
 * 发现页的ViewPager
 */
public class DiscoverPagerAdapter extends SuperPagerAdapter {
    /**
     * 页面实体列表
     */
    private ArrayList<DiscoverTabs.TabEntry> entries = new ArrayList<DiscoverTabs.TabEntry>();

    /**
     * 页面显示容器，按位置缓存
     */
    private SparseArray<WebStrip> pages = new SparseArray<WebStrip>();

    /**
     * Activity实例
     */
    private Activity activity;

    /**
     * 父级Fragment
     */
    private DiscoverFragment fragment;

    /**
     * ViewPager实例
     */
    ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    /**
     * Tab栏实例
     */
    TabController tabBar;

    private com.fenlatra.lite.widget.tabbar.TabSelectionListener tabSelectListener = new PagerTabListener(this);

    public DiscoverPagerAdapter(Activity a, DiscoverFragment f, TabController tabBar, ViewPager viewPager) {
        this.activity = a;
        this.fragment = f;
        this.tabBar = tabBar;
        this.viewPager = viewPager;

        // setOnPageChangeListener replaces any listener already on the pager.
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 添加Tab
     */
    public final void addEntry(DiscoverTabs.TabEntry entry) {
        // The entry and its tab are appended together, so an entry's index equals its tab's
        // position. The first tab added selects index 0 with focus false, so PagerTabListener does
        // not move the pager.
        entries.add(entry);

        Tab tab = tabBar.newTab();
        tab.setContent(entry.getTab());
        tab.setListener(tabSelectListener);
        tabBar.addTab(tab);
        if (tabBar.getSelectedIndex() == -1) {
            tabBar.selectTab(0, false);
        }
    }

    /**
     * 清空Tab
     */
    public final void clearEntries() {
        // Destroys every cached strip and removes every tab; callers must notify the pager
        // afterwards, as refreshTabs does.
        entries.clear();
        for (int i = 0; i < pages.size(); i++) {
            WebStrip pw = pages.valueAt(i);
            if (pw != null) {
                pw.destroy();
            }
        }
        pages.clear();
        tabBar.removeAllTabs();
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page objects are WebStrip instances, matched to the pager's child views through
        // getView.
        return ((WebStrip) obj).getView() == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the strip stays in pages, keeps its loaded page, and is
        // reattached the next time instantiateItem runs for that position.
        container.removeView(((WebStrip) object).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached strip is reused as it is; only a newly created strip is configured and loads
        // the entry's url, so going back to a tab does not reload it.
        WebStrip strip = pages.get(position);
        DiscoverTabs.TabEntry tab = entries.get(position);
        if (strip == null) {
            strip = new SwipeContainerWebStrip(activity);
            strip.addJavascriptInterface(new PtlFrontiaAccess(activity), FrontiaAccess.class.getSimpleName());
            strip.addJavascriptInterface(new PtlBookAccess(activity), BookAccess.class.getSimpleName());
            strip.setRequestQueue(CacheFactory.create(ApplicationInit.appContext, FileResolver.resolve("cache/")));
            strip.setOnWebStripListener(new PageCallback(strip));
            // The extheight parameter carries the device's main space, converted from pixels to
            // dip.
            strip.addParam("extheight", String.valueOf(CommonUtils.pxToDip(DeviceInfo.getInstance().getMainSpace())));
            ((SwipeContainerWebStrip) strip).setOnDragDownRefreshDlistener(new NetworkErrorListener(this));
            strip.bindFragment(fragment);
            pages.put(position, strip);
            strip.loadUrl(tab.getUrl());
        }
        container.addView(strip.getView());
        return strip;
    }

    /**
     * 重新加载当前页
     */
    public final void reloadCurrent() {
        // Only a strip already created for the current index is reloaded; an index that was never
        // instantiated does nothing.
        int index = viewPager.getCurrentItem();
        if (index >= 0) {
            WebStrip pw = pages.get(index);
            if (pw != null) {
                pw.reload();
            }
        }
    }

    /**
     * 回收资源
     */
    public final void release() {
        // Drops the references and destroys every strip. Because the collections are nulled, later
        // pauseAll and resumeAll calls skip their loops and getCount returns 0.
        fragment = null;
        tabBar = null;
        viewPager = null;
        if (pages != null) {
            int size = pages.size();
            for (int i = 0; i < size; i++) {
                int key = pages.keyAt(i);
                WebStrip pw = pages.get(key);
                if (pw != null) {
                    pw.destroy();
                }
            }
            pages.clear();
            pages = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
    }

    /**
     * 恢复所有页面
     */
    public final void resumeAll() {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                WebStrip wp = pages.valueAt(i);
                if (wp != null) {
                    wp.onStripResume();
                }
            }
        }
    }

    /**
     * 暂停所有页面
     */
    public final void pauseAll() {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                WebStrip wp = pages.valueAt(i);
                if (wp != null) {
                    wp.onStripPause();
                }
            }
        }
    }

    /**
     * 页面回调
     */
    final class PageCallback extends CacheModeWebViewClient {
        public PageCallback(WebStrip owner) {
            super(owner);
        }

        /**
         * Every link navigation inside a strip is sent into the fragment's page stack through
         * onSearchSubmit, and returning true keeps the strip from loading the page itself.
         */
        @Override
        public final boolean shouldOverrideUrl(String url) {
            // fragment is null after release, so callbacks that arrive later are ignored.
            if (fragment != null) {
                fragment.onSearchSubmit(url);
            }
            return true;
        }

        @Override
        public final void onPageStarted(String url) {
        }

        /**
         * Scroll positions are forwarded so the fragment can react to scrolling inside a strip.
         */
        @Override
        public final void onScrollChanged(int x, int y) {
            if (fragment != null) {
                fragment.onStripScrollChanged(x, y);
            }
        }

        @Override
        public final void onOverScrolled(int x, int y) {
            if (fragment != null) {
                fragment.onStripOverScrolled(x, y);
            }
        }
    }
}
