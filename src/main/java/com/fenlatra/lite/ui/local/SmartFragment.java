/*
 * Scans the storage with a FilterAllAsyncTaskLoader and lists the books found; the loader reports
 * progress through onResult and the rows through onLoadFinished. The scanned flag decides whether
 * a new loader scans again: only the first loader and the one after rescan do, while filter
 * changes and reloadList work on the earlier scan. The filter menu sets extension, which the next
 * loader receives. Checking runs through SmartItemClickListener and importing through
 * SmartSelectionCallback.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.BaseFragment;
import com.fenlatra.lite.app.FragmentUtils;
import com.fenlatra.lite.ui.menu.SmartMenuFragment;
import com.fenlatra.lite.widget.search.PageBar;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Local import, "smart" page: scans the storage for books and lists them by folder; the checked
 * ones are imported to the shelf.
 */
public class SmartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<FileListResult>,
        ResultCallback {

    static final int LOADER_ID = 11;

    LocalListAdapter adapter;
    PageBar pageBar;
    private ListView listView;
    private TextView statusView;
    private TextView filterView;
    /**
     * Null means all book types; otherwise one entry of file_defined_extensions exactly as stored
     * in the array.
     */
    private String extension;
    /**
     * False until the first loader is created and again after rescan; onCreateLoader sets it back
     * to true.
     */
    private boolean scanned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_local_smart, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        statusView = (TextView) view.findViewById(R.id.scan_status);
        filterView = (TextView) view.findViewById(R.id.smart_filter);
        pageBar = new PageBar(view.findViewById(R.id.page_bar));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new LocalListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SmartItemClickListener(this));
        pageBar.setListener(new LoggingSelectionCallback(getActivity(), new SmartSelectionCallback(this)));
        pageBar.update(false, 0);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterMenu();
            }
        });
        // Shows the scanning text with 0 before the loader reports any progress.
        onResult(FilterAllAsyncTaskLoader.RESULT_SCANNING, 0);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Scan progress: the number of books found so far, then the total.
     */
    @Override
    public void onResult(int code, int count) {
        // Progress may arrive after the view or the activity is gone; it is then dropped.
        if (statusView == null || getActivity() == null) {
            return;
        }
        if (code == FilterAllAsyncTaskLoader.RESULT_SCANNING) {
            statusView.setText(getString(R.string.lite_local_scanning, count));
        } else {
            statusView.setText(getString(R.string.lite_local_scan_done, count));
        }
    }

    /**
     * Scans the storage again.
     */
    final void rescan() {
        // Cleared before the restart so the next onCreateLoader asks the loader to scan again.
        scanned = false;
        // Without an activity nothing restarts, but scanned stays false, so the next loader
        // created still scans.
        if (getActivity() != null) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * Reloads the list from the last scan (after an import the imported books are marked).
     */
    final void reloadList() {
        Loader<FileListResult> loader = getLoaderManager().getLoader(LOADER_ID);
        // With no loader there is nothing to reload; an existing one reloads at once if started.
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    /**
     * The filter menu: all books, or the books of one file type.
     */
    final void showFilterMenu() {
        final String[] extensions = getResources().getStringArray(R.array.file_defined_extensions);
        ArrayList<SmartMenuFragment.SmartMenuItem> items = new ArrayList<SmartMenuFragment.SmartMenuItem>();
        // Index 0 is always All, so extension i of the array sits at menu index i + 1.
        items.add(new FilterItem(getString(R.string.lite_local_filter_all)));
        for (String ext : extensions) {
            // The label drops dots and is upper-cased, so an entry such as .txt would show as TXT.
            items.add(new FilterItem(ext.replace(".", "").toUpperCase(Locale.getDefault())));
        }
        SmartMenuFragment menu = new SmartMenuFragment();
        menu.setItems(items);
        menu.useCenterGravity();
        menu.setListener(new SmartMenuFragment.SmartMenuItemListener() {
            @Override
            public void onItemSelected(int index) {
                // Maps the menu index back: 0 or an out-of-range index gives null (all books),
                // index i gives extensions[i - 1]; with three extensions, index 2 selects
                // extensions[1].
                extension = index > 0 && index <= extensions.length ? extensions[index - 1] : null;
                if (filterView != null) {
                    filterView.setText(index > 0 && index <= extensions.length
                            ? extensions[index - 1].replace(".", "").toUpperCase(Locale.getDefault())
                            : getString(R.string.lite_local_filter_all));
                }
                // scanned is already true, so the new loader filters the earlier scan instead of
                // scanning the storage again.
                getLoaderManager().restartLoader(LOADER_ID, null, SmartFragment.this);
            }
        });
        FragmentUtils.show(getFragmentManager(), menu, "smart_filter");
    }

    static final class FilterItem extends SmartMenuFragment.SmartMenuItem {
        private final String title;

        FilterItem(String title) {
            this.title = title;
        }

        @Override
        public View createView(Context context) {
            TextView view = new TextView(context);
            // Twelve density-independent pixels in device pixels, truncated; at density 2.0 this
            // gives 24 px top and bottom and 48 px left and right.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setText(title);
            return view;
        }
    }

    @Override
    public Loader<FileListResult> onCreateLoader(int id, Bundle args) {
        FilterAllAsyncTaskLoader loader = new FilterAllAsyncTaskLoader(getActivity());
        loader.setCallback(this);
        // The storage is scanned when the page opens; filtering reuses that scan.
        loader.setRescan(!scanned);
        // Every loader created after this one, until rescan, reuses the scan.
        scanned = true;
        loader.setExtension(extension);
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
            // The new rows start with the page bar showing nothing checked.
            pageBar.update(false, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<FileListResult> loader) {
        if (adapter != null) {
            // The loader's rows are released, so the list is emptied with them.
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
    }
}
