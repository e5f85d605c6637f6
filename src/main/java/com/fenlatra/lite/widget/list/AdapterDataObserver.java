/*
 * ListAdapterWrapper registers this on its HeaderFooterListAdapter, which passes it on to the
 * user's adapter. Each change or invalidation there is re-announced through the wrapper's own
 * observers.
 */
package com.fenlatra.lite.widget.list;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

    final ListAdapterWrapper owner;

    AdapterDataObserver(ListAdapterWrapper owner) {
        this.owner = owner;
    }

    public final void onChanged() {
        owner.notifyDataSetChanged();
    }

    public final void onInvalidated() {
        owner.notifyDataSetInvalidated();
    }
}
