/*
 * Gives the ListView a BaseAdapter over a HeaderFooterListAdapter, forwarding every query
 * unchanged. BaseAdapter keeps its own set of observers, so the ListView and the strip register
 * here. The inner observer, registered in the constructor, reaches the user's adapter and turns
 * that adapter's notifications into this wrapper's notifyDataSetChanged or
 * notifyDataSetInvalidated. The strip can also call notifyDataSetChanged here directly after
 * header or footer edits, which the inner adapter has no way to signal.
 */
package com.fenlatra.lite.widget.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

final class ListAdapterWrapper
        extends BaseAdapter
        implements Filterable, PinnedSectionListView.PinnedViewTypeCheck {

    private HeaderFooterListAdapter headerFooterAdapter;

    /**
     * Built by the field initializer, which runs before the constructor body, so it is ready to
     * register there.
     */
    private DataSetObserver innerObserver = new AdapterDataObserver(this);

    public ListAdapterWrapper(HeaderFooterListAdapter headerFooterAdapter) {

        this.headerFooterAdapter = headerFooterAdapter;

        // The registration passes through HeaderFooterListAdapter to the user's adapter; with a
        // null user adapter nothing is registered, so only direct notifyDataSetChanged calls reach
        // this wrapper's observers.
        this.headerFooterAdapter.registerDataSetObserver(innerObserver);
    }

    @Override
    public final int getCount() {
        return headerFooterAdapter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return headerFooterAdapter.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return headerFooterAdapter.getItemId(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return headerFooterAdapter.getView(position, convertView, parent);
    }

    @Override
    public final boolean hasStableIds() {
        return headerFooterAdapter.hasStableIds();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return headerFooterAdapter.areAllItemsEnabled();
    }

    @Override
    public final boolean isEnabled(int position) {
        return headerFooterAdapter.isEnabled(position);
    }

    @Override
    public final int getItemViewType(int position) {
        return headerFooterAdapter.getItemViewType(position);
    }

    @Override
    public final int getViewTypeCount() {
        return headerFooterAdapter.getViewTypeCount();
    }

    @Override
    public final boolean isEmpty() {
        return headerFooterAdapter.isEmpty();
    }

    @Override
    public final Filter getFilter() {
        return headerFooterAdapter.getFilter();
    }

    @Override
    public final boolean isItemViewTypePinned(int viewType) {
        return headerFooterAdapter.isItemViewTypePinned(viewType);
    }
}
