/*
 * Receives pull and refresh events from SwipeRefreshLayout and passes refreshes to the strip's
 * ListStripListener when one is set. Pull offsets are not passed on.
 */
package com.fenlatra.lite.widget.list;

import com.fenlatra.lite.widget.swipe.SwipeRefreshLayout;

final class StripRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final SwipeRefreshListStrip strip;

    StripRefreshListener(SwipeRefreshListStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onPull(int offset) {

        if (strip.stripListener == null) {
            return;
        }
    }

    @Override
    public final void onRefresh() {

        if(strip.stripListener == null) {
            return;
        }

        strip.stripListener.onRefresh();
    }

}
