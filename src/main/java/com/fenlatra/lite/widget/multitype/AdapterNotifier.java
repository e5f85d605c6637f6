/*
 * Turns each onDataChanged call into notifyDataSetChanged on the wrapped adapter, so its rows
 * redraw.
 */
package com.fenlatra.lite.widget.multitype;

final class AdapterNotifier implements DataChangeListener {
    final MultiTypeAdapter adapter;

    AdapterNotifier(MultiTypeAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onDataChanged() {
        this.adapter.notifyDataSetChanged();
    }
}
