/*
 * One-shot listener: after the list's next global layout it removes itself and has the list set up
 * its pinned view.
 */
package com.fenlatra.lite.widget.list;

import android.view.ViewTreeObserver;

final class ListLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final SwipeRefreshListStrip strip;

    ListLayoutListener(SwipeRefreshListStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onGlobalLayout() {

        // releaseViews nulls the list, so a late callback just returns.
        if (strip.listView == null) {
            return;
        }

        strip.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        strip.listView.setupPinnedView();
    }
}
