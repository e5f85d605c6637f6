/*
 * Forwards both change and invalidation of the adapter to the strip's observeLayout, so the pinned
 * view is set up again after the list's next layout pass.
 */
package com.fenlatra.lite.widget.list;

import android.database.DataSetObserver;

final class AdapterChangeObserver extends DataSetObserver {

    final SwipeRefreshListStrip strip;

    AdapterChangeObserver(SwipeRefreshListStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onChanged() {
        strip.observeLayout();
    }

    @Override
    public final void onInvalidated() {
        strip.observeLayout();
    }
}
