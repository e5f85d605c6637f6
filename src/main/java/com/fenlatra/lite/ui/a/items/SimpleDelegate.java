/*
 * Renders a simple row from a SimpleItem: a number label whose background is the item's icon
 * resource and whose text is the int from onRetry(), plus title, subtitle and badge texts. Views
 * come through a ViewHolder kept in the row's tag.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

@SuppressWarnings("rawtypes")
public final class SimpleDelegate extends BaseItemView {
    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_simple, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        SimpleItem simpleItem = (SimpleItem) listItem;

        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        TextView button = (TextView) holder.findView(view, R.id.number);
        button.setBackgroundResource(simpleItem.getIcon());
        // String.valueOf turns the int into its decimal text, so 7 shows as "7"; passing the int
        // straight to setText would instead treat it as a string resource id.
        button.setText(String.valueOf(simpleItem.onRetry()));

        TextView title = (TextView) holder.findView(view, R.id.title);
        title.setText(simpleItem.getTitle());

        TextView subtitle = (TextView) holder.findView(view, R.id.subtitle);
        subtitle.setText(simpleItem.getSubtitle());

        TextView badge = (TextView) holder.findView(view, R.id.badge);
        badge.setText(simpleItem.getBadge());

        return false;
    }
}
