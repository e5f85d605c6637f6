/*
 * Fills a one-line tip row from the items-package TipsItem. That class shares this binder's simple
 * name, so it is written fully qualified. Other items make bindView return false.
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
 * Binds a tip row (a line of text).
 */
public final class TipsItem implements ItemViewBinder<LocalItem> {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_layout_local_tips_item, null);
    }

    @Override
    public final boolean bindView(View view, LocalItem item, AdapterCallbacks<LocalItem> callbacks) {
        // Only the tips text view is set, and the item's text is passed to setText as it is.
        if (!(item instanceof com.fenlatra.lite.ui.local.items.TipsItem)) {
            return false;
        }
        ((TextView) view.findViewById(R.id.local_tips))
                .setText(((com.fenlatra.lite.ui.local.items.TipsItem) item).getText());
        return true;
    }
}
