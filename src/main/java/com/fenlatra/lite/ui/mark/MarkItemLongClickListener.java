/*
 * Forwards a long press on a bookmark row to the fragment as its FavoriteBook; rows that are not
 * MarkBaseItem or lack FavoriteBook content do nothing.
 */
package com.fenlatra.lite.ui.mark;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.favorite.model.FavoriteBook;

final class MarkItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final DetailMarkFragment fragment;

    MarkItemLongClickListener(DetailMarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MarkItem item = fragment.adapter.getItemAt(position).getItem();
        if (item instanceof MarkBaseItem) {
            MarkBaseItem base = (MarkBaseItem) item;
            Object o = base.getContent();
            if (o != null && o instanceof FavoriteBook) {
                FavoriteBook favorite = (FavoriteBook) o;
                fragment.onBookmarkLongClick(favorite);
            }
        }
        // Returning true consumes the long press on every row, titles included, so no click
        // follows it.
        return true;
    }
}
