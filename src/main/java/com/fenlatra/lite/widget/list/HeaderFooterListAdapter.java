/*
 * Presents header rows, then the wrapped adapter's rows, then footer rows as one list, mapping
 * each flat position into one of the three parts. A position below the header count picks a
 * header. Otherwise the header count is subtracted and the result indexes the adapter, and
 * anything past the adapter's count indexes the footers. The header and footer lists are the
 * caller's own lists held by reference, so later adds and removes show through, but the
 * all-enabled flag is computed only once, here in the constructor. Observers and filtering go
 * straight to the wrapped adapter.
 */
package com.fenlatra.lite.widget.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

final class HeaderFooterListAdapter implements Filterable, WrapperListAdapter, PinnedSectionListView.PinnedViewTypeCheck {

    private ListAdapter adapter;
    private ArrayList<FixedViewInfo> headerInfos;
    private ArrayList<FixedViewInfo> footerInfos;

    private boolean filterable;
    private boolean areAllItemsEnabled;

    public HeaderFooterListAdapter(ListAdapter adapter,
                                   ArrayList<FixedViewInfo> headerViewList,
                                   ArrayList<FixedViewInfo> footerViewList) {
        this.adapter = adapter;

        // Cached once; getFilter checks the adapter's type again anyway.
        filterable = (adapter instanceof Filterable);

        headerInfos = headerViewList;
        footerInfos = footerViewList;

        // True only when every header and footer is checked; since checked is always false, any
        // header or footer makes this false.
        areAllItemsEnabled = (areAllChecked(headerInfos) && areAllChecked(footerInfos));
    }

    private int getHeaderCount() {
        return (headerInfos == null) ? 0 : headerInfos.size();
    }

    private int getFooterCount() {
        return (footerInfos == null) ? 0 : footerInfos.size();
    }

    @Override
    public final boolean isEmpty() {
        return (adapter == null || adapter.isEmpty());
    }

    /**
     * A null or empty list counts as all checked; otherwise every entry is ANDed, so one unchecked
     * entry gives false.
     */
    private static boolean areAllChecked(ArrayList<FixedViewInfo> list) {

        if (list != null) {

            boolean value = true;

            for (FixedViewInfo info : list) {
                value &= info.isChecked();
            }

            return value;
        }

        return true;
    }

    @Override
    public final int getCount() {

        if (adapter != null) {

            // Example: 2 headers, 5 items and 1 footer give 8 rows.
            return getFooterCount() + getHeaderCount() + adapter.getCount();

        } else {

            // Without an adapter only the fixed rows are counted.
            return getFooterCount() + getHeaderCount();
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // A missing adapter counts as all enabled; otherwise the fixed rows and the adapter must
        // both agree.
        return (adapter == null || (areAllItemsEnabled && adapter.areAllItemsEnabled()));
    }

    @Override
    public final boolean isEnabled(int position) {

        // A position that matches no branch stays enabled.
        boolean enable = true;

        final int count = getHeaderCount();

        // Trace with 2 headers, 5 items and 1 footer: position 7 becomes 5 after the header shift,
        // is not below 5, and so becomes footer index 0.
        if (adapter != null && position >= count) {

            position -= count;

            // With a null footer list, positions past the adapter's rows are still handed to the
            // adapter.
            if (position < adapter.getCount() || footerInfos == null) {

                enable = adapter.isEnabled(position);

            } else {

                position -= adapter.getCount();

                // Fixed rows are enabled only when checked, so header and footer rows here report
                // disabled.
                enable = footerInfos.get(position).isChecked();
            }

        } else if (position < count && headerInfos != null) {

            enable = headerInfos.get(position).isChecked();
        }

        return enable;
    }

    @Override
    public final Object getItem(int position) {

        // Header and footer rows return their data field, which is always null.
        Object data = null;

        final int count = getHeaderCount();

        if (adapter != null && position >= count) {

            position -= count;

            if (position < adapter.getCount() || footerInfos == null) {

                data = adapter.getItem(position);

            } else {

                position -= adapter.getCount();

                data = footerInfos.get(position).getData();
            }

        } else if (position < count && headerInfos != null) {

            data = headerInfos.get(position).getData();
        }

        return data;
    }

    @Override
    public final long getItemId(int position) {

        // Only adapter rows get a real id; header and footer rows return -1.
        long id = -1;

        final int count = getHeaderCount();

        if (adapter != null && position >= count) {

            position -= count;

            if (position < adapter.getCount()) {
                id = adapter.getItemId(position);
            }
        }

        return id;
    }

    @Override
    public final boolean hasStableIds() {
        return (adapter == null) ? false : adapter.hasStableIds();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // With a null adapter only header positions produce a view; every other position returns
        // null.
        View view = null;

        final int count = getHeaderCount();

        if (adapter != null && position >= count) {

            position -= count;

            if (position < adapter.getCount() || footerInfos == null) {
                view = adapter.getView(position, convertView, parent);
            } else {
                position -= adapter.getCount();
                view = footerInfos.get(position).getView();
            }

        } else if (position < count) {

            view = headerInfos.get(position).getView();
        }

        return view;
    }

    @Override
    public final int getItemViewType(int position) {

        // Header and footer rows report -2
        int type = -2;

        final int count = getHeaderCount();

        if (adapter != null && position >= count) {

            position -= count;

            if (position < adapter.getCount()) {
                // The -2 default matches AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so the list
                // does not recycle header and footer views; adapter rows keep their own types.
                type = adapter.getItemViewType(position);
            }
        }

        return type;
    }

    @Override
    public final int getViewTypeCount() {

        // Fixed rows use -2 rather than a type of their own, so the adapter's count is reported
        // unchanged; 1 is reported when there is no adapter.
        final int count = 1;

        return (adapter == null) ? count : adapter.getViewTypeCount();
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {

        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {

        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public final Filter getFilter() {

        // Null unless the wrapped adapter is Filterable.
        return (filterable && adapter != null && adapter instanceof Filterable)
                ? ((Filterable) adapter).getFilter() : null;
    }

    @Override
    public final ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public final boolean isItemViewTypePinned(int viewType) {

        // The -2 type of fixed rows is passed to the adapter's check like any other type; adapters
        // without PinnedViewTypeCheck pin nothing.
        return adapter != null && adapter instanceof PinnedSectionListView.PinnedViewTypeCheck
                && ((PinnedSectionListView.PinnedViewTypeCheck) adapter).isItemViewTypePinned(viewType);
    }
}
