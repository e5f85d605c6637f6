/*
 * Fills a section title row from the items-package TitleItem, written fully qualified because it
 * shares this binder's simple name. The text shown is the item's name, and other items make
 * bindView return false.
 */
package com.fenlatra.lite.ui.local.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.local.LocalItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.melmemex.zhuishu.R;

/**
 * Binds a section title row (the folder of the books below it).
 */
public final class TitleItem implements ItemViewBinder<LocalItem> {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_layout_local_title_item, null);
    }

    @Override
    public final boolean bindView(View view, LocalItem item, AdapterCallbacks<LocalItem> callbacks) {
        // A title has no text field of its own; it reuses the name held by BaseFileItem.
        if (!(item instanceof com.fenlatra.lite.ui.local.items.TitleItem)) {
            return false;
        }
        ((TextView) view.findViewById(R.id.local_title))
                .setText(((com.fenlatra.lite.ui.local.items.TitleItem) item).getName());
        return true;
    }
}
