/*
 * Scroll listener installed on the strip's list. It passes each event to the user's scroll
 * listener, then reports the pinned view's offset, together with the previous event's offset, to
 * the ListStripListener. It also reports reaching the bottom once the last row is visible.
 * lastOffset is the only state carried between calls.
 */
package com.fenlatra.lite.widget.list;

import android.view.View;
import android.widget.AbsListView;

final class StripScrollListener implements AbsListView.OnScrollListener {

    private int lastOffset;

    final SwipeRefreshListStrip strip;


    StripScrollListener(SwipeRefreshListStrip strip) {
        this.strip = strip;
    }

    public final void onScrollStateChanged(AbsListView view,
                                           int scrollState) {

        if(strip.userScrollListener != null) {
            strip.userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public final void onScroll(AbsListView view,
                               int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {

        if(strip.userScrollListener != null) {
            strip.userScrollListener.onScroll(view,
                    firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // The offset is 0 whenever no pinned view is visible.
        int pos = 0;

        if(strip.listView.isPinnedViewVisible()) {
            pos = strip.listView.getPinnedViewOffset();
        }

        if(strip.stripListener != null) {
            strip.stripListener.onScrolled(pos, lastOffset);
        }

        // The count includes header and footer rows; e.g. with 20 rows the check passes once row
        // 19 is last visible, and the bottom event then fires only if the strip's last child ends
        // within the strip's height.
        if (strip.listView.getAdapter() != null
                && strip.getLastVisiblePosition() == strip.listView.getAdapter().getCount() - 1) {

            View last = strip.getChildAt(strip.getChildCount() - 1);
            if(last != null) {

                int bottom = last.getBottom();

                if(bottom <= strip.getHeight() && strip.stripListener != null) {

                    strip.stripListener.onScrolledToBottom(pos, lastOffset);
                }
            }
        }

        // Saved after both reports so each one receives the previous event's offset.
        lastOffset = pos;
    }
}
