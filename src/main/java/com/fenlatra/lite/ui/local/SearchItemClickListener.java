/*
 * Toggles the check on a found book and recounts every row to update the page bar; rows that are
 * not selectable file items ignore taps.
 */
package com.fenlatra.lite.ui.local;

import android.view.View;
import android.widget.AdapterView;

import com.fenlatra.lite.ui.local.items.SelectableFileItem;

/**
 * A tap on a found book checks or unchecks it; the page bar shows the count.
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchFragment fragment;

    SearchItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.adapter == null) {
            return;
        }
        ListItemWrapper iw = fragment.adapter.getItemAt(position);
        LocalItem item = iw != null ? iw.getItem() : null;
        if (!(item instanceof SelectableFileItem) || !((SelectableFileItem) item).isSelectable()) {
            return;
        }
        SelectableFileItem fi = (SelectableFileItem) item;
        fi.setChecked(!fi.isChecked());
        fragment.adapter.notifyDataSetChanged();
        // Every row is recounted rather than adjusted by one, so the totals stay right whatever
        // set the checks before. With four selectable rows, three checked after the tap give
        // update(false, 3) and all four give update(true, 4).
        boolean allSelected = true;
        int selected = 0;
        for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
            LocalItem other = fragment.adapter.getItemAt(pos).getItem();
            if (other instanceof SelectableFileItem && ((SelectableFileItem) other).isSelectable()) {
                if (((SelectableFileItem) other).isChecked()) {
                    ++selected;
                } else {
                    allSelected = false;
                }
            }
        }
        if (fragment.pageBar != null) {
            fragment.pageBar.update(allSelected, selected);
        }
    }
}
