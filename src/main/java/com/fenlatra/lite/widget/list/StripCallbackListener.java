/*
 * Reacts to the secondary loading strip hiding: it shows the primary wait strip, then calls the
 * strip's refreshListener3, which passes the refresh on to the ListStripListener.
 */
package com.fenlatra.lite.widget.list;

import com.fenlatra.lite.widget.loading.LoadingStrip;

final class StripCallbackListener implements LoadingStrip.LoadingStripListener {

    final SwipeRefreshListStrip strip;

    StripCallbackListener(SwipeRefreshListStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onStripHidden() {

        strip.showPrimaryWaitStrip();

        // refreshListener3 is package-visible and can be replaced, so it is checked for null.
        if (strip.refreshListener3 == null) {
            return;
        }

        strip.refreshListener3.onRefresh();
    }
}
