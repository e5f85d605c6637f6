/*
 * Shows one folder at a time from the storage root downward. filePath holds the current folder;
 * navigateTo changes it, refreshes the path bar and restarts this fragment's loader, whose
 * PhoneAsyncTaskLoader lists that folder for onLoadFinished to put in the adapter. Back goes up
 * one folder until the root is reached, after which the key is left to the base class. The current
 * folder survives recreation through the "path" entry of the saved state.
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
import android.widget.TextView;

import com.baidu.shucheng91.BaseFragment;
import com.fenlatra.lite.widget.search.PageBar;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

/**
 * Local import, "phone" page: browses the folders of the storage; book files can be checked and
 * imported to the shelf (PhoneSelectionCallback).
 */
public class PhoneFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<FileListResult> {

    static final int LOADER_ID = 10;

    LocalListAdapter adapter;
    PageBar pageBar;
    /**
     * Current folder; null until onActivityCreated, and every method that reads it checks for
     * that.
     */
    FilePath filePath;
    private ListView listView;
    private TextView pathView;
    private View upView;
    /**
     * Top of the browsable tree: navigateTo clamps paths outside it and canGoUp stops at it.
     */
    private String rootPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_local_phone, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        pathView = (TextView) view.findViewById(R.id.path);
        upView = view.findViewById(R.id.path_bar);
        pageBar = new PageBar(view.findViewById(R.id.page_bar));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootPath = FileResolver.getStorageRoot();
        filePath = new FilePath();
        String path = savedInstanceState != null ? savedInstanceState.getString("path") : null;
        // A saved folder wins over the root, so a rotated or restored page reopens the folder it
        // showed.
        filePath.setPath(!TextUtils.isEmpty(path) ? path : rootPath);
        adapter = new LocalListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PhoneItemClickListener(this));
        upView.setOnClickListener(new PhonePathClickListener(this));
        pageBar.setListener(new LoggingSelectionCallback(getActivity(), new PhoneSelectionCallback(this)));
        // The page bar starts with nothing checked.
        pageBar.update(false, 0);
        showPath();
        // initLoader reuses a loader that survived a configuration change instead of listing
        // again.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filePath != null) {
            outState.putString("path", filePath.getPath());
        }
    }

    private void showPath() {
        if (pathView != null && filePath != null) {
            pathView.setText(filePath.getPath());
        }
        if (upView != null) {
            upView.setEnabled(canGoUp());
        }
    }

    private boolean canGoUp() {
        // java.io.File drops a trailing separator, so the root written with or without a final
        // slash still compares equal here.
        return filePath != null && filePath.hasParent() && rootPath != null
                && !new File(filePath.getPath()).equals(new File(rootPath));
    }

    /**
     * Shows another folder. Going above the storage root is not allowed.
     */
    static void navigateTo(PhoneFragment fragment, String path) {
        if (fragment.filePath == null || TextUtils.isEmpty(path)) {
            return;
        }
        // A path not starting with the root string is replaced by the root, so asking for a parent
        // above the root lands back on the root.
        if (fragment.rootPath != null && !path.startsWith(fragment.rootPath)) {
            path = fragment.rootPath;
        }
        fragment.filePath.setPath(path);
        fragment.showPath();
        if (fragment.pageBar != null) {
            // Checks are cleared because the rows of the old folder are about to go.
            fragment.pageBar.update(false, 0);
        }
        // restartLoader drops the old loader, so onCreateLoader reads the new filePath.
        fragment.getLoaderManager().restartLoader(LOADER_ID, null, fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed only while going up is possible; at the root the key falls through to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoUp()) {
            navigateTo(this, filePath.getParentPath());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Loader<FileListResult> onCreateLoader(int id, Bundle args) {
        PhoneAsyncTaskLoader loader = new PhoneAsyncTaskLoader(getActivity());
        loader.setPath(filePath != null ? filePath.getPath() : rootPath);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<FileListResult> loader, FileListResult data) {
        if (adapter == null || data == null) {
            return;
        }
        // A result whose loader path differs from the current folder is stale, for example after
        // two quick taps, and is dropped.
        if (loader instanceof PhoneAsyncTaskLoader && filePath != null
                && !TextUtils.equals(((PhoneAsyncTaskLoader) loader).getPath(), filePath.getPath())) {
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
