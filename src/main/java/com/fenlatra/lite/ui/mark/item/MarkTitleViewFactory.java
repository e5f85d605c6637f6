/*
 * Builds and fills the title row of the bookmark list: createView inflates lite_mark_title_item,
 * and bindView puts a MarkTitleItem's title into its markTitle text view.
 */
package com.fenlatra.lite.ui.mark.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

/**
 * 书签列表中的Title类型的Item的布局构造器
 */
public final class MarkTitleViewFactory extends MarkViewFactory {

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        MarkTitleItem markItem = (MarkTitleItem) item;
        Object o = view.getTag();
        ViewHolder holder;
        // A recycled row already carries its holder in the tag; a fresh row gets one stored there
        // on its first bind, so later binds reuse it.
        if (o != null && o instanceof ViewHolder) {
            holder = (ViewHolder) o;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }
        TextView titleText = (TextView) holder.findView(view, R.id.markTitle);
        // A null title leaves the text view empty.
        titleText.setText(markItem.getTitle());
        return false;
    }

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_mark_title_item, null);
    }
}
