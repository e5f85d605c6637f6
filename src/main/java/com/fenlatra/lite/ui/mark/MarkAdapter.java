/*
 * Adapter for the bookmark list, holding MarkListItem rows that wrap MarkItem models. MarkType
 * drives each decision here: the view type count is four, title rows are disabled and reported as
 * the pinned type, and createFactory picks a view binder from the view type, a book factory for
 * DEFAULT and a title factory for TITLE.
 */
package com.fenlatra.lite.ui.mark;

import android.content.Context;

import com.fenlatra.lite.ui.mark.item.MarkBookViewFactory;
import com.fenlatra.lite.ui.mark.item.MarkTitleViewFactory;
import com.fenlatra.lite.ui.mark.item.MarkViewFactory;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MultiTypeAdapter;

/**
 * 书签Item的适配器
 */
public final class MarkAdapter extends MultiTypeAdapter<MarkItem, MarkListItem> {

    public MarkAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getViewTypeCount() {
        return MarkListItem.getTypeCount();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return MarkListItem.isAllSelectable();
    }

    @Override
    public final boolean isEnabled(int position) {
        // Rows whose item is a title are disabled, so only book rows react to taps.
        return getItemAt(position).isNotTitle();
    }

    @Override
    public final boolean isItemViewTypePinned(int viewType) {
        return MarkListItem.isTitleType(viewType);
    }

    @Override
    protected final ItemViewBinder<MarkItem> createFactory(int viewType) {
        ItemViewBinder<MarkItem> binder = null;
        MarkViewFactory factory = null;
        // NONE and GROUPFIRST match no case, and fromValue maps any unknown int to NONE, so for
        // those types no binder is built and null is returned.
        switch (MarkType.fromValue(viewType)) {
            case DEFAULT :
                factory = new MarkBookViewFactory();
                break;
            case TITLE:
                factory = new MarkTitleViewFactory();
                break;
        }
        if (factory != null) {
            // MarkViewFactory implements the raw ItemViewBinder type, so it is assigned here to
            // the generic binder as an unchecked conversion.
            binder = factory;
        }
        return binder;
    }
}
