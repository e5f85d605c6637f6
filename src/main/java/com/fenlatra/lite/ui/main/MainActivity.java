/*
 * Runs start-up in two ways. A fresh start shows the splash and reads the cached config on a
 * background thread, then builds the tabs on the UI thread in onCheckFinished. A re-created screen
 * with restored tabs skips both and selects the saved tab at once. Until tabsReady is set, tab
 * requests are parked in pendingTab and book requests in pendingBook, and onCheckFinished applies
 * them later. After start-up, loadSysEnv fetches the config through a loader, and applySysConfig
 * pushes it to every existing tab. Badges, the tab bar and the back key are all driven from the
 * selected tab index.
 */
package com.fenlatra.lite.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.fenlatra.lite.data.ValueHolder;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.ui.SplashFragment;
import com.fenlatra.lite.ui.discover.DiscoverFragment;
import com.fenlatra.lite.ui.follow.FollowFragment;
import com.fenlatra.lite.ui.mine.MineFragment;
import com.fenlatra.lite.ui.ver.LeadFragment;
import com.fenlatra.lite.util.FileUtils;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;

/**
 * The launcher screen: a splash while start-up work runs, then three tabs in R.id.container —
 * 0 bookshelf (FollowFragment, tag "follow"), 1 bookstore (DiscoverFragment), 2 mine (MineFragment) —
 * switched by the tab bar. The system config (download/sys.cfg) is handed to the tabs as argument
 * "ptlSysData" and refreshed from the server by UpdateSysConfigAsyncTaskLoader.
 */
public class MainActivity extends BaseActivity {

    /**
     * TAB_TAGS, TAB_IDS, tabBadges and tabFragment's switch all follow the same index order (0, 1,
     * 2). Adding or moving a tab means changing all of them together.
     */
    static final String[] TAB_TAGS = {"follow", "discover", "mine"};
    static final int[] TAB_IDS = {R.id.tab_follow, R.id.tab_discover, R.id.tab_mine};
    /**
     * This id is reused by restartLoader in loadSysEnv, so each call replaces the earlier config
     * loader and does not add a second one.
     */
    private static final int LOADER_SYS_CONFIG = 100;
    private static final String STATE_TAB = "selectedTab";
    private static final String PREFS = "lite_main";
    /**
     * Set to true the first time the lead dialog is shown, so the dialog appears only until the
     * app's preferences are cleared.
     */
    private static final String PREF_LEAD_SHOWN = "lead_shown";

    // Process-wide holders of the third-party login objects (their SSO results come back here).
    private static com.tencent.tauth.c tencentAuth;
    private static AuthInfo authInfo;
    private static SsoHandler ssoHandler;

    /** Id of the tab button of the visible tab. */
    int selectedTabId;
    FollowFragment followFragment;
    DiscoverFragment discoverFragment;
    MineFragment mineFragment;
    SplashFragment splashFragment;
    /**
     * Last known system config. It is first the cached file read by SplashCheckTask on its worker
     * thread, and later the server copy stored by applySysConfig.
     */
    BookConfig sysConfig;

    private View tabBar;
    private View[] tabBadges;
    /**
     * False until the tab fragments exist. While it is false, selectTab only records pendingTab
     * and a requested book waits in pendingBook.
     */
    private boolean tabsReady;
    private int pendingTab;
    /**
     * Time of the last back press that showed the exit toast, used for the two-second double-press
     * exit.
     */
    private long lastBackTime;
    /**
     * Book file requested by an intent. It is kept until the tabs are ready and then opened once
     * by openPendingBook.
     */
    private File pendingBook;

    /**
     * These static holders are shared by all instances of the activity. The code here only
     * replaces them and never clears them.
     */
    public static void setTencentAuth(com.tencent.tauth.c auth) {
        tencentAuth = auth;
    }

    public static com.tencent.tauth.c getTencentAuth() {
        return tencentAuth;
    }

    public static void setAuthInfo(AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    public static void setSsoHandler(SsoHandler handler) {
        ssoHandler = handler;
    }

    public static SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_layout_main);
        tabBar = findViewById(R.id.tab_bar);
        TabClickListener tabClickListener = new TabClickListener(this);
        // tabBadges is filled in TAB_IDS order, so badgeIds must list the badge views in the same
        // order. A missing badge view leaves a null entry, which the badge code checks for.
        tabBadges = new View[TAB_IDS.length];
        int[] badgeIds = {R.id.tab_follow_badge, R.id.tab_discover_badge, R.id.tab_mine_badge};
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(tabClickListener);
            tabBadges[i] = findViewById(badgeIds[i]);
        }
        pendingTab = 0;
        // On re-creation the saved tab index is used and any restored splash is closed. The tab
        // fragments that the fragment manager restored are then looked up by their tags.
        if (savedInstanceState != null) {
            pendingTab = savedInstanceState.getInt(STATE_TAB, 0);
            FragmentManager fm = getSupportFragmentManager();
            Fragment splash = fm.findFragmentByTag("splash");
            if (splash instanceof SplashFragment) {
                ((SplashFragment) splash).dismissAllowingStateLoss();
            }
            findTabs();
            // Only the shelf fragment is tested. If it is missing, the normal start-up below runs,
            // and createTabs reuses whichever restored tabs findTabs finds.
            if (followFragment != null) {
                tabsReady = true;
                selectTab(pendingTab);
                // This path never reaches onCheckFinished, so the config fetch starts here.
                // sysConfig stays null until the loader delivers a result.
                loadSysEnv();
                return;
            }
        }
        splashFragment = new SplashFragment();
        splashFragment.show(getSupportFragmentManager(), "splash");
        // The check runs on a plain background thread, and the intent is handled right away.
        // Because tabsReady is still false, any tab or book the intent asks for is only stored.
        new Thread(new SplashCheckTask(this), "splash-check").start();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. A request that arrives after start-up acts at once,
        // because tabsReady is true by then.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // goto_discover asks for tab 1, the bookstore. Before the tabs exist it only overwrites
        // pendingTab, which onCheckFinished then applies.
        if (intent != null && intent.getBooleanExtra("goto_discover", false)) {
            pendingTab = 1;
            if (tabsReady) {
                selectTab(1);
            }
        }
        // A book shortcut of the shelf carries the book's file.
        String bookPath = intent != null ? intent.getStringExtra("book_path") : null;
        // An empty path is ignored, and a new path replaces any book that is still waiting.
        if (bookPath != null && bookPath.length() > 0) {
            pendingBook = new File(bookPath);
            if (tabsReady) {
                openPendingBook();
            }
        }
    }

    /**
     * pendingBook is cleared before the book is opened, so each request opens the book at most
     * once. A path whose file no longer exists is dropped without notice.
     */
    private void openPendingBook() {
        File book = pendingBook;
        pendingBook = null;
        if (book != null && book.exists()) {
            FileOpener.create(this).openFile(book);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tabs read the config argument once, when created; it is dropped here because the
        // config object cannot be written into the saved state. A restored screen fetches it anew.
        MainChildFragment[] tabs = {followFragment, discoverFragment, mineFragment};
        // The holder is removed before super.onSaveInstanceState runs, so the fragments' saved
        // arguments no longer contain it.
        for (MainChildFragment tab : tabs) {
            if (tab != null && tab.getArguments() != null) {
                tab.getArguments().remove("ptlSysData");
            }
        }
        super.onSaveInstanceState(outState);
        // The tab is saved as an index from indexOfTab; onCreate reads it back into pendingTab.
        outState.putInt(STATE_TAB, indexOfTab(selectedTabId));
    }

    /**
     * Start-up work off the UI thread: makes sure the storage folders exist and reads the cached
     * system config; then the main screen is built (MainRefreshRunnable → onCheckFinished).
     */
    static final class SplashCheckTask implements Runnable {
        /**
         * The task keeps a reference to the activity and writes activity.sysConfig from its own
         * thread.
         */
        final MainActivity activity;

        SplashCheckTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            try {
                String root = FileResolver.getRootPath();
                // The return value of mkdirs is not checked, so folders that already exist need no
                // special case.
                if (root != null) {
                    new File(root).mkdirs();
                    new File(root, "download").mkdirs();
                }
                String cfgPath = FileResolver.resolvePath("download/sys.cfg");
                if (cfgPath != null && new File(cfgPath).isFile()) {
                    byte[] bytes = FileUtils.readBytes(new File(cfgPath));
                    // The cached file is used only if Fetcher.parseBytes returns a BookConfig. A
                    // null read or a result of another type leaves sysConfig unchanged.
                    Object config = bytes != null ? Fetcher.parseBytes(bytes) : null;
                    if (config instanceof BookConfig) {
                        activity.sysConfig = (BookConfig) config;
                    }
                }
            } catch (Exception e) {
                // Any exception is logged, and start-up goes on without a cached config.
                ErrorLogger.e(e);
            }
            // This line is reached even after an exception, so building the main screen is always
            // queued on the UI thread.
            activity.runOnUiThread(new MainRefreshRunnable(this));
        }
    }

    /**
     * End of the start-up check: builds the tabs, then closes the splash if its countdown is over
     * (otherwise the splash closes itself when it is).
     */
    void onCheckFinished() {
        // The background check can finish after the user has left, and a finishing activity builds
        // no fragments.
        if (isFinishing()) {
            return;
        }
        // The guard stops the tabs being built twice. The tabs are created first, then the waiting
        // selection is applied (0 by default, or whatever an intent set).
        if (!tabsReady) {
            createTabs();
            tabsReady = true;
            selectTab(pendingTab);
        }
        // The field may be null, so the fragment manager is also searched by the "splash" tag.
        SplashFragment splash = splashFragment;
        if (splash == null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("splash");
            splash = f instanceof SplashFragment ? (SplashFragment) f : null;
        }
        if (splash != null) {
            if (splash.isCountdownDone()) {
                splash.dismissAllowingStateLoss();
            } else {
                splash.markCountdownDone();
            }
        }
        // Clearing the field makes any later call fall back to the tag lookup.
        splashFragment = null;
        // A book from the launch intent is opened only now, after the tabs exist.
        openPendingBook();
        // On later runs this starts the config fetch. On the first run the lead dialog is shown
        // instead, and this method does not start the fetch.
        showLeadIfFirstRun();
    }

    private void showLeadIfFirstRun() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_LEAD_SHOWN, false)) {
            // The flag is written before the dialog is shown, so the lead appears only once even
            // if the app is closed while it is open.
            prefs.edit().putBoolean(PREF_LEAD_SHOWN, true).apply();
            LeadFragment lead = new LeadFragment();
            Bundle args = new Bundle();
            args.putBoolean("Cancelable", true);
            lead.setArguments(args);
            lead.setDialogListener(new DialogActionListener(this));
            // commitAllowingStateLoss lets the commit go through even if the activity's state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(lead, "lead").commitAllowingStateLoss();
        } else {
            loadSysEnv();
        }
    }

    /**
     * Each lookup checks the fragment's class. A fragment under the tag but of another class
     * counts as missing, and a null field means the tab still has to be created.
     */
    private void findTabs() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(TAB_TAGS[0]);
        followFragment = f instanceof FollowFragment ? (FollowFragment) f : null;
        f = fm.findFragmentByTag(TAB_TAGS[1]);
        discoverFragment = f instanceof DiscoverFragment ? (DiscoverFragment) f : null;
        f = fm.findFragmentByTag(TAB_TAGS[2]);
        mineFragment = f instanceof MineFragment ? (MineFragment) f : null;
    }

    /**
     * Every call builds a new Bundle and holder, so each tab gets its own arguments. Without a
     * config only fromMain is set, and the tab gets its data later from applySysConfig.
     */
    private Bundle configArguments() {
        Bundle args = new Bundle();
        if (sysConfig != null) {
            args.putSerializable("ptlSysData", new ValueHolder<BookConfig>(sysConfig));
        }
        args.putBoolean("fromMain", true);
        return args;
    }

    private void createTabs() {
        findTabs();
        // findTabs runs first so that tabs the fragment manager already holds are reused and only
        // the missing ones are added.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The shelf is added last: findFragmentById(R.id.container) (the shelf's guides) finds the
        // last added fragment of the container.
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            discoverFragment.setArguments(configArguments());
            ft.add(R.id.container, discoverFragment, TAB_TAGS[1]);
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            mineFragment.setArguments(configArguments());
            ft.add(R.id.container, mineFragment, TAB_TAGS[2]);
        }
        if (followFragment == null) {
            followFragment = new FollowFragment();
            followFragment.setArguments(configArguments());
            ft.add(R.id.container, followFragment, TAB_TAGS[0]);
        }
        // The bookstore and mine tabs are hidden here, leaving the shelf visible at first;
        // selectTab then shows the tab that was actually asked for.
        ft.hide(discoverFragment);
        ft.hide(mineFragment);
        ft.commitAllowingStateLoss();
        // executePendingTransactions adds the tabs at once, before selectTab runs. An
        // IllegalStateException from it is logged and does not end start-up.
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            ErrorLogger.e(e);
        }
    }

    /**
     * Maps index 0, 1 or 2 to the matching tab field and any other index to null. A field is also
     * null until createTabs or findTabs sets it.
     */
    private MainChildFragment tabFragment(int index) {
        switch (index) {
            case 0:
                return followFragment;
            case 1:
                return discoverFragment;
            case 2:
                return mineFragment;
            default:
                return null;
        }
    }

    /**
     * Index of a tab from its button id; an index passed in is kept as it is.
     */
    static int indexOfTab(int idOrIndex) {
        // Tab ids are checked first. A number is kept as an index only if it matches no id and
        // lies in range, and anything else gives 0. Examples: R.id.tab_mine gives 2, 1 gives 1,
        // and 7 gives 0.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == idOrIndex) {
                return i;
            }
        }
        return idOrIndex >= 0 && idOrIndex < TAB_IDS.length ? idOrIndex : 0;
    }

    /**
     * Shows a tab, given by its index (0 shelf, 1 bookstore, 2 mine) or by its tab button id.
     */
    public void selectTab(int tab) {
        int index = indexOfTab(tab);
        // Before start-up finishes, only the index is stored, and onCheckFinished applies it
        // later.
        if (!tabsReady) {
            pendingTab = index;
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every existing tab is shown or hidden and told whether it is active, so after this
        // commit only the chosen tab is visible. Null tabs are skipped.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            MainChildFragment fragment = tabFragment(i);
            if (fragment == null) {
                continue;
            }
            if (i == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            fragment.setActive(i == index);
        }
        ft.commitAllowingStateLoss();
        // changed is worked out before selectedTabId is overwritten. The field starts at 0, which
        // no resource id equals, so the first selection always counts as a change.
        boolean changed = selectedTabId != TAB_IDS[index];
        selectedTabId = TAB_IDS[index];
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // Showing a tab clears its badge, and onTabNotify never sets the badge of the visible tab.
        if (tabBadges[index] != null) {
            tabBadges[index].setVisibility(View.GONE);
        }
        // Scrolling may have hidden the tab bar, so any selection shows it again.
        setTabBarVisible(true);
        if (changed) {
            // A new background thread with MainTabRunnable is started only when the tab really
            // changes. Reselecting the same tab starts nothing.
            new Thread(new MainTabRunnable(this, index)).start();
            final MainChildFragment shown = tabFragment(index);
            if (shown != null && shown.isAdded()) {
                // onTabShown is posted to the decor view so that it runs on a later pass of the
                // main thread, after the commit queued above. isAdded is checked again because the
                // fragment may be removed in between.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (shown.isAdded()) {
                            shown.onTabShown();
                        }
                    }
                });
            }
        }
    }

    /**
     * Before any selection, selectedTabId is 0, which indexOfTab maps to index 0 (the shelf).
     */
    public final int getSelectedTab() {
        return indexOfTab(selectedTabId);
    }

    /**
     * A tap on the tab that is already shown: its page stack goes back to its root (or its page
     * reloads).
     */
    public void refreshCurrentFragment() {
        // Does nothing when the current tab is null or not yet added.
        MainChildFragment fragment = tabFragment(indexOfTab(selectedTabId));
        if (fragment != null && fragment.isAdded()) {
            fragment.onTabReselect();
        }
    }

    /**
     * Fetches the system config from the server (loader UpdateSysConfigAsyncTaskLoader) and hands
     * it to the tabs.
     */
    void loadSysEnv() {
        // restartLoader discards any earlier run with the same id, so calls from both the restore
        // path and the first-run path do not stack fetches.
        getSupportLoaderManager().restartLoader(LOADER_SYS_CONFIG, null, new SysConfigCallbacks());
    }

    /**
     * The loader's result type is Object, so each result is checked before use.
     */
    final class SysConfigCallbacks implements LoaderManager.LoaderCallbacks<Object> {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return new UpdateSysConfigAsyncTaskLoader(MainActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // A null result or one of another type keeps the current config. The shelf guide below
            // is still shown, but only when the shelf is added, has a view and is the selected
            // tab.
            if (data instanceof BookConfig) {
                applySysConfig((BookConfig) data);
            }
            // Start-up is over: the shelf shows its one-time guide (import books / long press).
            if (followFragment != null && followFragment.isAdded() && followFragment.getView() != null
                    && indexOfTab(selectedTabId) == 0) {
                followFragment.showEditTip();
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    }

    /**
     * The config is stored first, so tabs created later receive it through configArguments. It
     * then goes to AppConfig and to each tab that already exists.
     */
    void applySysConfig(BookConfig config) {
        sysConfig = config;
        com.fenlatra.lite.config.AppConfig.getInstance().applyConfig(config);
        if (discoverFragment != null) {
            discoverFragment.updateData(config);
        }
        if (followFragment != null) {
            followFragment.updateNotice(config);
        }
        if (mineFragment != null) {
            mineFragment.showSysData(config);
        }
    }

    /**
     * A tab reported a change (e.g. new chapters on the shelf): its button gets a mark unless it
     * is the visible tab.
     */
    void onTabNotify(int tab, int flags) {
        // Out-of-range tab indexes are ignored, and so are calls made before onCreate built
        // tabBadges.
        if (tab < 0 || tab >= TAB_IDS.length || tabBadges == null) {
            return;
        }
        // A flags value of 0 never shows a mark. In this class only selectTab hides a mark again.
        if (tabBadges[tab] != null && TAB_IDS[tab] != selectedTabId && flags != 0) {
            tabBadges[tab].setVisibility(View.VISIBLE);
        }
    }

    /**
     * tabBar is null only before onCreate runs findViewById. GONE also frees the bar's space in
     * the layout.
     */
    void setTabBarVisible(boolean visible) {
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled here; repeated events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back goes first to the visible tab. If the tab does not use it, back returns to the
            // shelf from any other tab, and only on the shelf does it ask for a second press.
            MainChildFragment fragment = tabFragment(indexOfTab(selectedTabId));
            if (fragment != null && fragment.isAdded() && fragment.onKeyDown(keyCode, event)) {
                return true;
            }
            if (tabsReady && indexOfTab(selectedTabId) != 0) {
                selectTab(0);
                return true;
            }
            long now = System.currentTimeMillis();
            // Two presses within 2000 ms finish the activity. lastBackTime starts at 0, so the
            // first press always shows the toast. Example: presses at 0 ms and 1500 ms exit, but a
            // second press at 2500 ms shows the toast again and starts a new window.
            if (now - lastBackTime > 2000) {
                lastBackTime = now;
                Toast.makeText(this, R.string.lite_press_back_exit, Toast.LENGTH_SHORT).show();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ (10100) and Weibo (32973) single sign-on results.
        if (requestCode == 10100 || requestCode == 32973) {
            // The result is passed to the mine tab only when it is added; otherwise it is dropped.
            if (mineFragment != null && mineFragment.isAdded()) {
                mineFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // A result carrying goto_discover switches to the bookstore. Before start-up ends,
        // selectTab only records the request.
        if (data != null && data.getBooleanExtra("goto_discover", false)) {
            selectTab(1);
        }
    }
}
