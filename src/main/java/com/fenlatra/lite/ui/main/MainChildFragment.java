/*
 * Base class for the main screen's tabs. It turns child-page alerts and messages into toasts,
 * holds per-tab flags (active, stack changed, refresh needed) and provides hooks that do nothing
 * until a subclass overrides them. MainActivity calls setActive and onTabReselect on it. Scroll
 * positions pass through handleScroll to the activity's tab bar. refresh ties the refresh flag to
 * loader 0 and onReload. Child pages go through openPage, which calls openSearch or openDetail, or
 * through openFragmentInWithArgs, which pushes onto the container's FragmentStack.
 */
package com.fenlatra.lite.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.ui.DetailCallback;
import com.fenlatra.lite.ui.SearchToggle;
import com.fenlatra.lite.ui.TemplateFragment;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * Common base of the three tabs of the main screen (bookshelf, bookstore, mine). Each tab keeps its
 * own stack of child pages (search, detail, web pages) in a container of its layout; the hooks below
 * are called by MainActivity when the tab is shown, reselected or refreshed.
 */
public abstract class MainChildFragment extends TemplateFragment {

    /**
     * Set by setRefreshNeeded and used up by refresh when it is given a non-zero flag.
     */
    private boolean refreshNeeded;
    private boolean stackChanged;
    /**
     * Written only through setActive, which MainActivity calls for every tab on each selectTab.
     */
    private boolean active;
    /**
     * Last scroll position seen by handleScroll, used to work out the change from one call to the
     * next.
     */
    private int lastScrollY;
    /**
     * Smallest change in scroll position between two calls that shows or hides the tab bar;
     * smaller moves leave the bar as it is.
     */
    private static final int SCROLL_SLOP = 24;

    // ---------------------------------------------------------------- TemplateCallbacks

    /**
     * Alerts from child pages are shown as a toast.
     */
    @Override
    public void onAlert(String message) {
        showToast(message);
    }

    @Override
    public void onMessage(String message) {
        showToast(message);
    }

    private void showToast(String message) {
        Activity activity = getActivity();
        // A null or empty message, or a fragment with no activity, produces no toast.
        if (activity != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- tab hooks

    /**
     * True when the tab takes the back key itself before its page stack sees it.
     */
    public boolean isInterceptingBack() {
        return false;
    }

    /**
     * Whether the tab's page is loaded before the tab is first shown.
     */
    public boolean isPreloadEnabled() {
        return false;
    }

    /**
     * The tab's root page (not a child page of a stack).
     */
    protected boolean isPrimaryPage() {
        return false;
    }

    /**
     * True when the tab keeps child pages in a stack of its own.
     */
    protected boolean usesChildStack() {
        return false;
    }

    /**
     * The tab button of the visible tab was tapped again: a tab with its own page stack goes back
     * to its root; any other tab refreshes its page.
     */
    public void onTabReselect() {
        // With the defaults here usesChildStack returns false, so a tab that does not override it
        // refreshes.
        if (usesChildStack()) {
            resetStack();
        } else {
            onRefreshRequested();
        }
    }

    /**
     * Closes the top child page. Returns false when there was none.
     */
    public boolean popChildPage() {
        return false;
    }

    /**
     * Drops every child page of the tab.
     */
    public void resetStack() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public void setStackChanged(boolean changed) {
        this.stackChanged = changed;
    }

    public final boolean isStackChanged() {
        return stackChanged;
    }

    // ---------------------------------------------------------------- refresh

    public void setRefreshNeeded(boolean needed) {
        this.refreshNeeded = needed;
    }

    public final boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    /**
     * Reloads the tab's data. With a flag other than 0 the reload happens only when a refresh was
     * asked for (setRefreshNeeded); 0 forces it.
     */
    public void refresh(int flags) {
        // Examples: refresh(1) with refreshNeeded false returns at once. refresh(1) after
        // setRefreshNeeded(true) reloads and clears the flag. refresh(0) always reloads.
        if (flags != 0 && !refreshNeeded) {
            return;
        }
        // The flag is cleared before reloading, so a request made during the reload is kept for
        // the next refresh.
        refreshNeeded = false;
        try {
            // Loader 0 is each tab's main loader.
            Loader<Object> loader = getLoaderManager().getLoader(0);
            if (loader != null) {
                // onContentChanged makes a started loader load again, and a stopped loader
                // remembers the change. A tab without loader 0 still gets onReload.
                loader.onContentChanged();
            }
        } catch (Exception e) {
            // Loader errors are only logged, so onReload still runs.
            ErrorLogger.e(e);
        }
        onReload();
    }

    public void refresh() {
        refresh(0);
    }

    /**
     * Pull-to-refresh on the tab's page.
     */
    public void onRefreshRequested() {
        // Pull-to-refresh always forces the reload, because refresh() passes flag 0.
        refresh();
    }

    /**
     * Tells the main screen about a change on a tab (e.g. new chapters on the shelf), which marks
     * that tab's button.
     */
    public void notifyTabs(int tab, int flags) {
        // The notice reaches the activity only while this fragment is attached to MainActivity;
        // otherwise it is dropped.
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onTabNotify(tab, flags);
        }
    }

    // ---------------------------------------------------------------- search bar / web hooks

    public void onSearchInput(String keyword) {
    }

    public void onSearchSubmit(String url) {
    }

    public void loadUrl(String url) {
    }

    /**
     * Unless a subclass overrides it, this behaves the same as loadUrl.
     */
    public void loadUrlWithHandlers(String url) {
        loadUrl(url);
    }

    public void updateTitleBar() {
    }

    /**
     * Scrolling of the tab's page (its scroll position): the main screen hides its tab bar while
     * the page is scrolled down and shows it again when it is scrolled back up.
     */
    public void handleScroll(int scrollX, int scrollY) {
        // The change is worked out and lastScrollY updated before the early return, so positions
        // seen while the tab is hidden still set the starting point for the next event.
        int dy = scrollY - lastScrollY;
        lastScrollY = scrollY;
        Activity activity = getActivity();
        if (!(activity instanceof MainActivity) || isHidden()) {
            return;
        }
        // At the top, or after an upward move of more than SCROLL_SLOP, the bar shows; a downward
        // move of more than SCROLL_SLOP hides it. Example: 100 to 130 (dy 30) hides it, 130 to 100
        // (dy -30) shows it, and 100 to 110 changes nothing.
        if (scrollY <= 0 || dy < -SCROLL_SLOP) {
            ((MainActivity) activity).setTabBarVisible(true);
        } else if (dy > SCROLL_SLOP) {
            ((MainActivity) activity).setTabBarVisible(false);
        }
    }

    /**
     * The page was pulled past its top: the tab bar shows.
     */
    public void handleOverScroll(int x, int y) {
        Activity activity = getActivity();
        // Only an over-scroll at or above the top (y <= 0) on a visible tab shows the bar.
        if (activity instanceof MainActivity && y <= 0 && !isHidden()) {
            ((MainActivity) activity).setTabBarVisible(true);
        }
    }

    /**
     * Strip scroll events use the same handlers as the page's own events, so they share
     * lastScrollY.
     */
    public void onStripScrollChanged(int x, int y) {
        handleScroll(x, y);
    }

    public void onStripOverScrolled(int x, int y) {
        handleOverScroll(x, y);
    }

    // ---------------------------------------------------------------- child pages

    /**
     * Opens a web page as a child page: an empty address opens the search page.
     */
    public void openPage(int containerId, String url) {
        openPage(containerId, url, null, null);
    }

    public void openPage(int containerId, String url, DetailCallback callback, SearchToggle toggle) {
        // An empty or null url opens search with an empty keyword. Any other url passes the toggle
        // and the callback to openDetail, in that order.
        if (TextUtils.isEmpty(url)) {
            openSearch(containerId, "");
        } else {
            openDetail(containerId, url, toggle, callback);
        }
    }

    public void loadInto(int containerId, String url) {
        loadInto(containerId, url, null, null);
    }

    public void loadInto(int containerId, String url, DetailCallback callback, SearchToggle toggle) {
        // loadInto adds nothing to openPage.
        openPage(containerId, url, callback, toggle);
    }

    public void openFragment(String tag) {
    }

    public void openFragmentWithoutArgs(String tag) {
    }

    public void openFragmentIn(int containerId, String tag) {
        openFragmentInWithArgs(containerId, tag, null, null);
    }

    /**
     * Pushes the child page named by tag (a fragment class name, or "search") on the stack of the
     * container. The keyword goes to the search page.
     */
    public void openFragmentInWithArgs(int containerId, String tag, Bundle args, String keyword) {
        // Nothing happens when the tag is empty or the fragment is detached, since instantiate
        // needs the activity as its context.
        if (TextUtils.isEmpty(tag) || getActivity() == null) {
            return;
        }
        // The special tag "search" skips instantiation and passes the keyword to openSearch; a
        // null keyword becomes empty.
        if ("search".equals(tag)) {
            openSearch(containerId, keyword != null ? keyword : "");
            return;
        }
        try {
            // Fragment.instantiate creates the class named by tag with args as its arguments. A
            // bad class name throws, and the exception is logged below.
            Fragment fragment = Fragment.instantiate(getActivity(), tag, args);
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).setListener(this);
            }
            // Only SuperFragment instances are pushed. Any other fragment is created and not used,
            // and so is one whose container has no stack.
            if (fragment instanceof SuperFragment) {
                FragmentStack stack = getFragmentStack(containerId);
                if (stack != null) {
                    stack.push(fragment);
                }
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }
}
