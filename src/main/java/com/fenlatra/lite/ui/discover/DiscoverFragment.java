/*
 * Hosts the book-store home page: a search box with rotating hints above a tab strip and a pager
 * of web pages. Both the hints and the tabs come from a BookConfig passed in the fragment
 * arguments. When the activity is created, the config is read and the views are built either
 * directly or through LoadTask, which posts initViews to run afterwards; updateData later replaces
 * the hints and tabs in place. The pager adapter is created in initViews and released in
 * onDestroyView, so every other callback null-checks it. Searches and link clicks open pages in
 * the fragment stack keyed by containerId, and back keys and activity results reach that stack
 * first.
 */
package com.fenlatra.lite.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.payment.PaymentRunnable;
import com.baidu.shucheng91.setting.AppSettings;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.data.ValueHolder;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.net.protocol.data.HintItem;
import com.fenlatra.lite.net.protocol.data.TabItem;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.main.MainChildFragment;
import com.fenlatra.lite.widget.pager.SuperViewPager;
import com.fenlatra.lite.widget.search.HintFlipper;
import com.fenlatra.lite.widget.tabbar.TabController;
import com.fenlatra.lite.widget.tabbar.impl.TabBarThumbStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书城首页
 */
public class DiscoverFragment extends MainChildFragment {
    /**
     * 页面ViewPager
     */
    private SuperViewPager viewPager;

    /**
     * Created in initViews and null until then, which updateSearchHints checks for.
     */
    private HintFlipper searchBar;

    /**
     * 搜索框的提示
     */
    private ArrayList<HintItem> discoverItems;

    /**
     * Tab列表
     */
    private ArrayList<TabItem> tabItems;

    /**
     * Package-private so that TabReselectListener can reach it; null before initViews and after
     * onDestroyView.
     */
    DiscoverPagerAdapter pagerAdapter;

    /** Fragment根视图 */
    private View rootView;

    /**
     * Tab栏
     */
    private TabController tabBar;

    /**
     * 页面栈容器的ID，即R.id.discover_container
     */
    int containerId;

    /**
     * 搜索框点击事件监听器
     */
    private HintFlipper.HintListener searchListener = new SearchBarListener(this);

    /**
     * 页面栈监听器
     */
    private FragmentStack.FragmentStackListener tabListener = new TabReselectListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_fm_discover, container, false);
        // Setting any click listener makes the root clickable, so touches on empty areas are
        // consumed here instead of passing to the parent.
        view.setOnClickListener(new NoOpClickListener());
        // Kept because initViews may run later, from the task that LoadTask posts, and needs the
        // inflated layout.
        rootView = view;
        return view;
    }

    @Override
    public final boolean isInterceptingBack() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 书城静态数据配置信息
        AppSettings.load();
        // Mode 1 reads the arguments and builds the views right here; any other value goes through
        // LoadTask, which reads the arguments and then posts initViews as a separate task.
        int resolveType = AppSettings.getDiscoverLoadMode();
        if (resolveType == 1) {
            // 直接初始化
            loadArguments();
            initViews();
        } else {
            // 通过任务加载，视图初始化另行投递
            new Thread(new LoadTask()).run();
        }
    }

    /**
     * 从参数中读取配置数据
     */
    private void loadArguments() {
        // bc stays null unless the arguments hold a ValueHolder under "ptlSysData" that wraps a
        // BookConfig; any mismatch passes null to initData, which then leaves the hints and tabs
        // unchanged.
        BookConfig bc = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("ptlSysData");
            if (serializable != null && serializable instanceof ValueHolder) {
                Object value = ((ValueHolder) serializable).getValue();
                if (value != null && value instanceof BookConfig) {
                    bc = (BookConfig) value;
                }
            }
        }
        initData(bc);
    }

    /**
     * 使用数据包装
     */
    private void initData(BookConfig typeData) {
        // A null config keeps the previous lists; a config without tabConfig updates only the
        // hints, so the old tab list stays.
        if (typeData != null) {
            discoverItems = typeData.searchHints;
            if (typeData.tabConfig != null) {
                tabItems = typeData.tabConfig.tabs;
            }
        }
    }

    /**
     * Requires rootView from onCreateView. The search bar and tab controller must exist before
     * updateSearchHints and the adapter constructor run, because the constructor attaches itself
     * to viewPager and keeps tabBar; refreshTabs then fills both.
     */
    final void initViews() {
        View searchBase = rootView.findViewById(R.id.search_bar);
        searchBar = new HintFlipper(getActivity(), searchBase);
        searchBar.setListener(searchListener);

        TabBarThumbStrip tabBarView = (TabBarThumbStrip) rootView.findViewById(R.id.tabBarStrip);
        tabBar = new TabManager(tabBarView);

        viewPager = (SuperViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.lite_viewpager_margin));
        viewPager.setPageMarginDrawable(R.drawable.lite_viewpager_margin);

        // The container view is looked up only to read back its id, which is the key passed to
        // getFragmentStack everywhere in this class.
        containerId = rootView.findViewById(R.id.discover_container).getId();
        getFragmentStack(containerId).setStackListener(tabListener);

        updateSearchHints();
        pagerAdapter = new DiscoverPagerAdapter(getActivity(), this, tabBar, viewPager);
        refreshTabs();
    }

    /**
     * Rebuilds every tab from tabItems: it clears the old entries, destroying their web strips,
     * notifies the pager while the count is 0, then adds one entry per item and notifies again. It
     * does nothing before initViews.
     */
    private void refreshTabs() {
        if (pagerAdapter != null) {
            pagerAdapter.clearEntries();
            pagerAdapter.notifyDataSetChanged();

            int count = tabItems != null ? tabItems.size() : 0;
            for (int i = 0; i < count; i++) {
                TabItem bit = tabItems.get(i);
                final DiscoverTabs.TabPosition tabPos;
                // The position picks the background: three items at indices 0, 1, 2 give Left,
                // Middle, Right; two items give Left and Right; a single item is Left because
                // index 0 is checked first.
                if (i == 0) {
                    tabPos = DiscoverTabs.TabPosition.Left;
                } else if (i == count - 1) {
                    tabPos = DiscoverTabs.TabPosition.Right;
                } else {
                    tabPos = DiscoverTabs.TabPosition.Middle;
                }
                DiscoverTabs.TabEntry tmp = DiscoverTabs.TabEntry.create(i, bit, tabPos);
                pagerAdapter.addEntry(tmp);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Safe to call before initViews: the data is stored, and the view steps skip themselves while
     * searchBar and pagerAdapter are null.
     */
    public final void updateData(BookConfig typeData) {
        initData(typeData);
        updateSearchHints();
        refreshTabs();
    }

    private void updateSearchHints() {
        if (searchBar != null) {
            searchBar.setHints(discoverItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.pauseAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resumeAll();
        }
    }

    /**
     * Hiding pauses every cached web strip and showing resumes them, in the same way as onPause
     * and onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (pagerAdapter != null) {
                pagerAdapter.pauseAll();
            }
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.resumeAll();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the pager before releasing it, so the pager stops calling an
        // adapter whose lists are about to be nulled.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page stack gets the key first; the default handling runs only when the stack does
        // not consume it.
        return getFragmentStack(containerId).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSearchInput(String url) {
        openSearch(containerId, url);
    }

    @Override
    public final void onSearchSubmit(String url) {
        openPage(containerId, url, null, null);
    }

    @Override
    protected final boolean isPrimaryPage() {
        return true;
    }

    /**
     * With pages pushed on the stack, reselecting the tab returns to the stack's root; with an
     * empty stack it reloads the visible pager page.
     */
    @Override
    public final void onTabReselect() {
        FragmentStack fragStack = getFragmentStack(containerId);
        if (fragStack != null) {
            if (fragStack.size() > 0) {
                fragStack.popToRoot();
            } else if (pagerAdapter != null) {
                pagerAdapter.reloadCurrent();
            }
        }
    }

    @Override
    public final void onTabShown() {
        super.onTabShown();
        if (pagerAdapter != null) {
            pagerAdapter.reloadCurrent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result goes to the top fragment of the stack when there is one; otherwise request
        // codes 2050, 2051 and 2052 reload the current page through onTabShown. Non-OK results and
        // any other codes reach the superclass.
        if (resultCode == Activity.RESULT_OK) {
            FragmentStack fs = getFragmentStack(containerId);
            if (fs != null && fs.size() > 0) {
                SuperFragment backFragment = fs.get(fs.size() - 1);
                if (backFragment != null) {
                    backFragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }

            if (2051 == requestCode || 2050 == requestCode) {
                onTabShown();
                return;
            } else if (2052 == requestCode) {
                onTabShown();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final class LoadTask extends PaymentRunnable {
        /**
         * Exposes the outer instance so that DelayedLayoutTask can call initViews on it.
         */
        final DiscoverFragment fragment = DiscoverFragment.this;

        @Override
        public final void run() {
            loadArguments();
            // initViews is not called here; it runs from the separately posted DelayedLayoutTask.
            postDelayed(new DelayedLayoutTask(this), 0L);
        }
    }
}
