/*
 * Builds and fills the book row of the bookmark list: createView inflates lite_mark_book_item, and
 * bindView writes a MarkBookItem's chapter name, subtitle and note into the row's three text
 * views.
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
 * 书签列表中的书籍Item的布局构造器
 */
public final class MarkBookViewFactory extends MarkViewFactory {

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        // The adapter uses this factory only for DEFAULT rows, which MarkBookItem reports; any
        // other item type would throw ClassCastException here.
        MarkBookItem markItem = (MarkBookItem) item;
        Object o = view.getTag();
        ViewHolder holder;
        // The holder lives in the view's tag, so a recycled row reuses the holder made on its
        // first bind instead of getting a new one.
        if (o != null && o instanceof ViewHolder) {
            holder = (ViewHolder) o;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }
        TextView chapterNameText = (TextView) holder.findView(view, R.id.markChapterName);
        TextView authorText = (TextView) holder.findView(view, R.id.markSubtitle);
        TextView noteText = (TextView) holder.findView(view, R.id.markNote);
        chapterNameText.setText(markItem.getChapterName());
        authorText.setText(markItem.getSubtitle());
        noteText.setText(markItem.getNote());
        return false;
    }

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_mark_book_item, null);
    }
}
