/*
 * Scroll listener for the pinned-section list. It forwards each event to the list's scrollListener
 * first, then decides which section row, if any, stays pinned at the top.
 */
package com.fenlatra.lite.widget.list;

import android.widget.AbsListView;
import android.widget.ListAdapter;

final class PinnedScrollListener
        implements AbsListView.OnScrollListener {

    final PinnedSectionListView listView;

    PinnedScrollListener(PinnedSectionListView listView) {
        this.listView = listView;
    }

    public final void onScrollStateChanged(AbsListView view,
                                           int scrollState) {

        if (this.listView.scrollListener != null) {
            this.listView.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(listView.scrollListener != null) {
            listView.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        ListAdapter adapter = listView.getAdapter();

        // Nothing can be pinned without an adapter or visible rows; the check also means
        // getChildAt(0) below has a child to return.
        if(adapter == null || visibleItemCount == 0) {
            return;
        }

        // The first visible row is itself a section. It is pinned unless it sits exactly at the
        // top padding, where the real row already shows in full.
        if(PinnedSectionListView.isItemViewTypePinned(adapter, adapter.getItemViewType(firstVisibleItem))) {

            if(listView.getChildAt(0).getTop() == listView.getPaddingTop()) {
                listView.clearPinnedView();
            }
            else {
                listView.updatePinnedView(firstVisibleItem, firstVisibleItem, visibleItemCount);
            }

        } else {

            // Otherwise findCurrentSection picks the section for the first row, and a negative
            // result clears the pinned view.
            int pos = listView.findCurrentSection(firstVisibleItem);

            if(pos >= 0) {
                listView.updatePinnedView(pos, firstVisibleItem, visibleItemCount);
            } else {
                listView.clearPinnedView();
            }
        }
    }

}
