/*
 * A search page pushed into LocalActivity's container. The search box hands input to
 * performSearch, which stores the trimmed keyword and restarts the loader; onCreateLoader gives
 * that keyword to a FilterAllAsyncTaskLoader, and its rows replace the adapter's. Taps check rows
 * through SearchItemClickListener and the page bar imports through SearchSelectionCallback. Back
 * and closeSearch hide the keyboard and ask the host activity to empty its container.
 */
package com.fenlatra.lite.ui.local;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.shucheng91.BaseFragment;
import com.fenlatra.lite.widget.search.PageBar;
import com.fenlatra.lite.widget.search.SearchBox;
import com.melmemex.zhuishu.R;

/**
 * Local import, search page: finds the books on the storage whose name contains the input; the
 * checked ones are imported (SearchSelectionCallback). Shown over the pages of LocalActivity.
 */
public class SearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<FileListResult> {

    static final int LOADER_ID = 12;

    LocalListAdapter adapter;
    PageBar pageBar;
    private SearchBox searchBox;
    private ListView listView;
    /**
     * Set by attachTo before the page is shown, or taken from getActivity when the page was
     * rebuilt without it.
     */
    private LocalActivity hostActivity;
    /**
     * Read only in onCreateLoader, so it has to be set before the loader is restarted.
     */
    private String keyword;

    /**
     * The activity whose search this page is; closeSearch returns to it.
     */
    public final void attachTo(LocalActivity activity) {
        this.hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_local_search, container, false);
        // A clickable root consumes touches, so taps on its empty parts never reach the pager
        // pages beneath.
        view.setClickable(true);
        listView = (ListView) view.findViewById(R.id.list);
        searchBox = new SearchBox(view.findViewById(R.id.search_box));
        pageBar = new PageBar(view.findViewById(R.id.page_bar));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page rebuilt by the system, where attachTo never ran.
        if (hostActivity == null && getActivity() instanceof LocalActivity) {
            hostActivity = (LocalActivity) getActivity();
        }
        adapter = new LocalListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SearchItemClickListener(this));
        searchBox.setListener(new SearchCallback(this));
        pageBar.setListener(new LoggingSelectionCallback(getActivity(), new SearchSelectionCallback(this)));
        pageBar.update(false, 0);
    }

    /**
     * Leaves the search page.
     */
    final void closeSearch() {
        if (searchBox != null) {
            // Hidden before leaving so the keyboard does not stay up over the pages.
            searchBox.hideKeyboard();
        }
        if (hostActivity != null) {
            hostActivity.closeSearch();
        }
    }

    static void performSearch(SearchFragment fragment, String input) {
        // Empty input is ignored, and so is a call while the page has no activity.
        if (TextUtils.isEmpty(input) || fragment.getActivity() == null) {
            return;
        }
        fragment.keyword = input.trim();
        if (fragment.pageBar != null) {
            fragment.pageBar.update(false, 0);
        }
        // restartLoader rather than initLoader, so each search builds a new loader with the new
        // keyword.
        fragment.getLoaderManager().restartLoader(LOADER_ID, null, fragment);
    }

    static void clearSearchInput(SearchFragment fragment) {
        fragment.keyword = null;
        // Destroying the loader keeps a running search from delivering rows after the input was
        // cleared.
        fragment.getLoaderManager().destroyLoader(LOADER_ID);
        if (fragment.adapter != null) {
            fragment.adapter.setItems(null);
            fragment.adapter.notifyDataSetChanged();
        }
        if (fragment.pageBar != null) {
            fragment.pageBar.update(false, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Always consumed; LocalActivity sees true and does nothing more, since closeSearch
            // has already emptied its container.
            closeSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Loader<FileListResult> onCreateLoader(int id, Bundle args) {
        // No progress callback is set, unlike the smart page, so nothing reports scan progress
        // here.
        FilterAllAsyncTaskLoader loader = new FilterAllAsyncTaskLoader(getActivity());
        loader.setKeyword(keyword);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FileListResult> loader, FileListResult data) {
        if (adapter == null || data == null) {
            return;
        }
        adapter.setItems(data.getItems());
        adapter.notifyDataSetChanged();
        if (pageBar != null) {
            pageBar.update(false, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<FileListResult> loader) {
    }
}
