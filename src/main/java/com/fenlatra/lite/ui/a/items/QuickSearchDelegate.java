/*
 * Renders a quick-search row and wires its clicks, so that tapping the quick_search text or
 * anywhere else on the row reports the QUICK_SEARCH action for the same QuickSearchItem through
 * the adapter's item event listener.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

@SuppressWarnings({"rawtypes"})
public final class QuickSearchDelegate extends BaseItemView {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_quick_search, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        AdapterCallbacks adapter = callbacks;
        QuickSearchItem searchItem = (QuickSearchItem) listItem;

        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        // The item event listener is read from the adapter at bind time, and each bind creates
        // fresh listeners that replace those left on a recycled view.
        TextView quick = (TextView) holder.findView(view, R.id.quick_search);
        quick.setOnClickListener(new DetailItemView.ItemClickListener(ClickAction.QUICK_SEARCH, searchItem, adapter.itemEventListener));

        // The row-level listener covers taps that land outside the quick_search text.
        view.setOnClickListener(new DetailItemView.ItemClickListener(ClickAction.QUICK_SEARCH, searchItem, adapter.itemEventListener));

        return false;
    }
}
