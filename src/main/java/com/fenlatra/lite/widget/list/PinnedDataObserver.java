/*
 * Refreshes the list's pinned view whenever the observed adapter changes or is invalidated, so the
 * pinned copy is rebuilt from current data.
 */
package com.fenlatra.lite.widget.list;

import android.database.DataSetObserver;

final class PinnedDataObserver
        extends DataSetObserver {

    final PinnedSectionListView listView;

    PinnedDataObserver(PinnedSectionListView listView) {
        this.listView = listView;
    }

    public final void onChanged() {
        listView.refreshPinnedView();
    }

    public final void onInvalidated() {
        listView.refreshPinnedView();
    }
}
