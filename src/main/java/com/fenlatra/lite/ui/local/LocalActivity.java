/*
 * Hosts the local import screen: a top bar, a view pager whose two pages come from
 * LocalPagerAdapter, and a container where SearchFragment is pushed over them. Both the back key
 * and the top bar's back go through that container first, so an open search page closes before the
 * pages or the screen react. A receiver for the book-changed broadcast is registered in onCreate
 * and removed in onDestroy; it sets the result to 1 so the caller learns books were imported.
 * Storage permission is asked on create, and a grant makes the phone page re-list its folder and
 * the smart page rescan.
 */
package com.fenlatra.lite.ui.local;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.baidu.shucheng91.BaseActivity;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.widget.tabbar.impl.TabBarThumbStrip;
import com.fenlatra.lite.widget.tabbar.impl.TabManager;
import com.fenlatra.lite.widget.topbar.TopBar;
import com.melmemex.zhuishu.R;

/**
 * Local book import, opened from the shelf's upload menu (request 2048). Two pages — the phone
 * folder browser and the smart scan — and a search page over them. When books were imported the
 * result is 1, so the shelf reloads.
 */
public class LocalActivity extends BaseActivity {

    /**
     * Built in onCreate; its expand is the route from the search field to openSearch.
     */
    SearchEntry searchView;
    private TopBar topBar;
    private ViewPager pager;
    private LocalPagerAdapter pagerAdapter;
    private BroadcastReceiver bookReceiver;

    /**
     * The search field of the top of the page; expanding it opens the search page.
     */
    static final class SearchEntry {
        private final LocalActivity activity;

        SearchEntry(LocalActivity activity) {
            this.activity = activity;
        }

        final void expand() {
            activity.openSearch();
        }
    }

    /**
     * A container of this screen whose content can be swapped for a page.
     */
    final class FragmentHost {
        /**
         * Id of the view whose fragment stack this host drives; the stack is looked up again on
         * every call, so a host holds no state besides this id.
         */
        private final int containerId;

        FragmentHost(int containerId) {
            this.containerId = containerId;
        }

        /**
         * Reset before push leaves exactly one fragment in the container, so opening search twice
         * never stacks two search pages. When no stack exists for the id, nothing happens.
         */
        final void replace(Fragment fragment) {
            FragmentStack stack = getFragmentStack(containerId);
            if (stack != null) {
                stack.reset();
                stack.push(fragment);
            }
        }

        /**
         * True while the container holds any fragment; goBack and onKeyDown use it to decide
         * whether back should close search first.
         */
        final boolean isShowing() {
            FragmentStack stack = getFragmentStack(containerId);
            return stack != null && !stack.isEmpty();
        }

        final void clear() {
            FragmentStack stack = getFragmentStack(containerId);
            if (stack != null) {
                stack.reset();
            }
        }

        /**
         * Null when no stack exists for the id.
         */
        final SuperFragment top() {
            FragmentStack stack = getFragmentStack(containerId);
            return stack != null ? stack.peek() : null;
        }
    }

    /**
     * A new host on each call, cheap because it keeps only the id.
     */
    final FragmentHost getFragmentHost(int containerId) {
        return new FragmentHost(containerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_layout_local);
        // The top bar reports back to this screen through LocalActivityCallback; init is called
        // only after the title and buttons are configured.
        topBar = new TopBar(findViewById(R.id.top_bar));
        topBar.setTitle(R.string.lite_local_title);
        topBar.setCallback(new LocalActivityCallback(this));
        topBar.showBack();
        topBar.showSearch();
        topBar.init();
        searchView = new SearchEntry(this);
        // A tap on the search area opens the search page through SearchLayoutClickListener.
        findViewById(R.id.search_layout).setOnClickListener(new SearchLayoutClickListener(this));

        TabBarThumbStrip strip = (TabBarThumbStrip) findViewById(R.id.tabBarStrip);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter's constructor fills the tab strip and attaches itself to the pager, so
        // nothing else here wires them together.
        pagerAdapter = new LocalPagerAdapter(this, new TabManager(strip), pager);

        // Asked after the pager exists; a grant reaches onRequestPermissionsResult, which reloads
        // the page fragments already created.
        requestStorageAccess();

        bookReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Books were imported: the shelf reloads when this screen closes.
                LocalActivity.this.setResult(1);
            }
        };
        // The flag-taking overload exists only from API 33; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent from this app.
        IntentFilter filter = new IntentFilter("com.fenlatra.lite.BOOK_CHANGED");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(bookReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bookReceiver, filter);
        }
    }

    /**
     * Request code that ties the answer in onRequestPermissionsResult to this request.
     */
    private static final int REQUEST_STORAGE = 0x51;

    /**
     * The pages list the shared storage, which needs the storage permission (asked at run time
     * since Android 6).
     */
    private void requestStorageAccess() {
        // Only READ is checked, so once it is granted no dialog is shown, whatever the state of
        // WRITE.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is the READ answer because READ is first in the requested array; the
        // WRITE answer is not consulted.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Reload the pages now that the storage can be read.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // A phone page re-lists its current folder through navigateTo, which restarts its
                // loader.
                if (fragment instanceof PhoneFragment) {
                    PhoneFragment phone = (PhoneFragment) fragment;
                    if (phone.filePath != null) {
                        PhoneFragment.navigateTo(phone, phone.filePath.getPath());
                    }
                } else if (fragment instanceof SmartFragment) {
                    ((SmartFragment) fragment).rescan();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field makes a repeated onDestroy skip unregisterReceiver, which throws for a
        // receiver that is not registered.
        if (bookReceiver != null) {
            unregisterReceiver(bookReceiver);
            bookReceiver = null;
        }
        super.onDestroy();
    }

    final void openSearch() {
        SearchFragment searchFragment = new SearchFragment();
        // attachTo gives the page its host before the transaction, so its closeSearch works even
        // before onActivityCreated runs.
        searchFragment.attachTo(this);
        getFragmentHost(R.id.container).replace(searchFragment);
    }

    final void closeSearch() {
        getFragmentHost(R.id.container).clear();
    }

    /**
     * Back from the top bar: leaves the search page, or the screen.
     */
    final void goBack() {
        if (getFragmentHost(R.id.container).isShowing()) {
            closeSearch();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered in turn to the search page, then to the visible pager page, and
        // otherwise closes the screen; every path returns true, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentHost host = getFragmentHost(R.id.container);
            if (host.isShowing()) {
                SuperFragment top = host.top();
                // SearchFragment handles back by closing itself and returns true; only a top page
                // that declines the key, or no top page, leads to closeSearch here.
                if (top == null || !top.onKeyDown(keyCode, event)) {
                    closeSearch();
                }
                return true;
            }
            if (pager != null && pagerAdapter != null) {
                // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<item id>,
                // and the item id defaults to the position, so current item 1 is found under
                // android:switcher:<id>:1.
                Fragment page = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
                // PhoneFragment consumes back while it can still go up a folder; otherwise the
                // screen finishes.
                if (page instanceof SuperFragment && ((SuperFragment) page).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
