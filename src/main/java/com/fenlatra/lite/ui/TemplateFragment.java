/*
 * Base for pages that report to a host through TemplateCallbacks and open further pages on a
 * fragment stack. Each notify method forwards to the listener set by setListener and does nothing
 * while it is null. The fragment is itself a TemplateCallbacks. openSearch and openDetail make it
 * the new page's listener, so that page's events arrive in the on methods here and are passed on
 * to this page's own listener, chaining events up the stack. Subclasses must implement onAlert and
 * onMessage, which stay abstract here.
 */
package com.fenlatra.lite.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.BaseFragment;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.ui.shop.ShopDetailFragment;
import com.fenlatra.lite.ui.shop.ShopSearchFragment;

public abstract class TemplateFragment extends BaseFragment implements TemplateCallbacks {
    /**
     * Stays null until setListener is called; until then, every notify call is silently dropped.
     */
    private TemplateCallbacks listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the keyword plus this page's fromMain and showSearch on to the search page, pushes it
     * onto the stack for container id, then reports loading to the host.
     */
    public final void openSearch(int id, String keyword) {
        ShopSearchFragment fm = new ShopSearchFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putBoolean("fromMain", isFromMain());
        args.putBoolean("showSearch", isShowSearch());
        fm.setArguments(args);
        fm.setListener(this);
        getFragmentStack(id).push(fm);
        notifyLoading(true);
    }

    public final void openDetail(int id, String bookUri, SearchToggle toggle, DetailCallback callback) {
        boolean showSearch;
        boolean overrideUrl = false;
        ShopDetailFragment fm = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", bookUri);
        args.putBoolean("fromMain", isFromMain());
        // When a toggle is given, the detail page always gets showSearch false; without one, it
        // inherits this page's value.
        if (toggle != null) {
            isShowSearch();
            showSearch = false;
        } else {
            showSearch = isShowSearch();
        }
        args.putBoolean("showSearch", showSearch);
        // When a callback is given, overrideUrl stays false; without one, it inherits this page's
        // value. With no arguments, no toggle and no callback, the child gets showSearch true and
        // shouldOverrideUrl true.
        if (callback != null) {
            shouldOverrideUrl();
        } else {
            overrideUrl = shouldOverrideUrl();
        }
        args.putBoolean("shouldOverrideUrl", overrideUrl);
        fm.setArguments(args);
        fm.setListener(this);
        getFragmentStack(id).push(fm);
        notifyLoading(true);
    }

    /** Shows the page over this one, in the container this fragment sits in. */
    public final void pushFragment(android.support.v4.app.Fragment fragment) {
        getFragmentStack(getId()).push(fragment);
    }

    /**
     * Back from the page: closes the topmost page pushed over this container. Returns false when
     * there is none, so the host handles back itself.
     */
    public final boolean handleBack() {
        return getFragmentStack(getId()).goBack();
    }

    /**
     * Missing arguments or a missing key read as false. showSearch and shouldOverrideUrl instead
     * default to true.
     */
    public boolean isFromMain() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean("fromMain", false);
        }
        return false;
    }

    protected final boolean isShowSearch() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean("showSearch", true);
        }
        return true;
    }

    /** Links open inside this page only when the page does not hand them on (shouldOverrideUrl). */
    protected final boolean shouldLoadInPlace() {
        return !shouldOverrideUrl();
    }

    protected final boolean shouldOverrideUrl() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean("shouldOverrideUrl", true);
        }
        return true;
    }

    @Override
    public final void goBack() {
        // Sends a synthesized KeyEvent through onKeyDown, so a child's back request takes the same
        // path as a key press on this page.
        onKeyDown(4, new KeyEvent(0, 4));
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void restorePreferences(boolean loading) {
        notifyLoading(loading);
    }

    @Override
    public final void onProgress(int progress) {
        notifyProgress(progress);
    }

    @Override
    public final void onPageRange(int start, int end) {
        notifyRange(start, end);
    }

    @Override
    public final void onRetry() {
    }

    @Override
    public final void onDownload(DownloadRecord download) {
        notifyDownload(download);
    }

    @Override
    public final void onItemChanged(int position, int count) {
        notifyItemChanged(position, count);
    }

    @Override
    public final void onItemInserted(int position, int count) {
        notifyItemInserted(position, count);
    }

    /**
     * Empty hook for subclasses that react to title changes.
     */
    public void onTitleChanged(int from, String title) {
    }

    public final void setListener(TemplateCallbacks listener) {
        this.listener = listener;
    }

    public final void notifyBack() {
        if (this.listener != null) {
            this.listener.goBack();
        }
    }

    public final void notifyRefresh() {
        if (this.listener != null) {
            this.listener.onRefresh();
        }
    }

    public final void notifyMessage(String message) {
        if (this.listener != null) {
            this.listener.onMessage(message);
        }
    }

    protected final void notifyAlert(String message) {
        if (this.listener != null) {
            this.listener.onAlert(message);
        }
    }

    public final void notifyLoading(boolean loading) {
        if (this.listener != null) {
            this.listener.restorePreferences(loading);
        }
    }

    public final void notifyProgress(int progress) {
        if (this.listener != null) {
            this.listener.onProgress(progress);
        }
    }

    /**
     * currentPage and totalPages arrive at the listener as the start and end of onPageRange.
     */
    protected final void notifyRange(int currentPage, int totalPages) {
        if (this.listener != null) {
            this.listener.onPageRange(currentPage, totalPages);
        }
    }

    public final void notifyRetry() {
        if (this.listener != null) {
            this.listener.onRetry();
        }
    }

    public final void notifyDownload(DownloadRecord download) {
        if (this.listener != null) {
            this.listener.onDownload(download);
        }
    }

    public final void notifyItemChanged(int position, int count) {
        if (this.listener != null) {
            this.listener.onItemChanged(position, count);
        }
    }

    public final void notifyItemInserted(int position, int count) {
        if (this.listener != null) {
            this.listener.onItemInserted(position, count);
        }
    }
}
