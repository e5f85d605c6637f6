/*
 * Renders a related-entry row from a RelateItem: an icon, a title tinted with the item's color
 * resource, and a subtitle that is hidden when empty. Views are looked up through a ViewHolder
 * kept in the row's tag, so recycled rows reuse it.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

@SuppressWarnings("rawtypes")
public final class RelateDelegate extends BaseItemView {
    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_relate, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        RelateItem relateItem = (RelateItem) listItem;

        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        ImageView icon = (ImageView) holder.findView(view, R.id.icon);
        icon.setImageResource(relateItem.getIcon());

        TextView title = (TextView) holder.findView(view, R.id.title);
        // onRetry() returns the color field, used here as a color resource id and resolved through
        // the view's resources.
        title.setTextColor(view.getContext().getResources().getColor(relateItem.onRetry()));
        title.setText(relateItem.getTitle());

        TextView subtitle = (TextView) holder.findView(view, R.id.subtitle);
        subtitle.setText(relateItem.getSubtitle());
        // GONE rather than INVISIBLE, so an empty or null subtitle takes no space; for example, a
        // subtitle of "" hides the whole line.
        subtitle.setVisibility((TextUtils.isEmpty(relateItem.getSubtitle()) ? View.GONE : View.VISIBLE));
        return false;
    }
}
