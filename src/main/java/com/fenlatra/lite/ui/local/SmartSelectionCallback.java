/*
 * Runs the smart page's page-bar actions: checking all or none of the selectable rows, and
 * importing the checked files on a worker thread, after which the shelf is told and the list is
 * reloaded so the imported books show as imported.
 */
package com.fenlatra.lite.ui.local;

import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;
import com.fenlatra.lite.widget.search.PageBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Page bar of the smart page: import the checked books (onCancel), check none (onNext), check all
 * (onPrev) — the same roles as PhoneSelectionCallback.
 */
final class SmartSelectionCallback implements PageBar.PageListener {
    final SmartFragment fragment;

    SmartSelectionCallback(SmartFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only selectable file rows change. The bar gets the flag and the count: five selectable rows
     * checked give update(true, 5), and unchecking them gives update(false, 0).
     */
    private void setAll(boolean checked) {
        if (fragment.adapter == null || fragment.pageBar == null) {
            return;
        }
        int selected = 0;
        for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
            LocalItem item = fragment.adapter.getItemAt(pos).getItem();
            if (item instanceof SelectableFileItem && ((SelectableFileItem) item).isSelectable()) {
                ((SelectableFileItem) item).setChecked(checked);
                if (checked) {
                    ++selected;
                }
            }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.pageBar.update(checked, selected);
    }

    @Override
    public final void onCancel() {
        if (fragment.adapter == null) {
            return;
        }
        // Collected on the calling thread before the worker starts, so the worker uses only this
        // list and never the adapter.
        final ArrayList<File> files = new ArrayList<File>();
        for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
            LocalItem item = fragment.adapter.getItemAt(pos).getItem();
            if (item instanceof SelectableFileItem) {
                SelectableFileItem fi = (SelectableFileItem) item;
                if (fi.isSelectable() && fi.isChecked()) {
                    files.add(fi.getFile());
                }
            }
        }
        // With nothing checked no thread starts and no broadcast is sent.
        if (files.isEmpty()) {
            return;
        }
        // The import runs on a new plain thread, so the page stays responsive while the files are
        // added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookImporter.importBooks(files);
                // The follow-up is handed to fragment.runDelayed with zero delay rather than run
                // on the worker thread.
                fragment.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have lost its activity during the import; then the
                        // broadcast and the reload are skipped.
                        if (fragment.getActivity() != null) {
                            BookBroadcasts.sendBookChanged(fragment.getActivity());
                            fragment.reloadList();
                        }
                    }
                }, 0L);
            }
        }).start();
    }

    @Override
    public final void onNext() {
        setAll(false);
    }

    @Override
    public final void onPrev() {
        setAll(true);
    }
}
