/*
 * Shared helpers for book row binders. bindCover hands a cover view and its path to an item action
 * listener when one is given. getCoverResId turns a book type into a drawable id by looking up a
 * name in a string array resource.
 */
package com.fenlatra.lite.ui.book.items;

import android.content.Context;

import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;
import com.fenlatra.lite.widget.multitype.MaskMode;
import com.melmemex.zhuishu.R;

public abstract class BookItemBase extends BaseBookBinder {

    protected static void bindCover(BookCover cover, String uri, ItemActionListener listener) {
        if (listener != null) {
            MaskMode.SRC.getValue();
            listener.onItemAction(cover, uri);
        }
    }

    protected static int getCoverResId(Context context, int type) {
      /* 获取图片资源 */
        final int id = R.drawable.lite_book_type_default;
        final int index = type;
        String[] CoverResName = context.getResources().getStringArray(R.array.bookTypeIcons);
        // A negative or too-large type, such as -1, falls back to the default type drawable
        // instead of indexing past the array.
        if (index < 0 || index >= CoverResName.length) {
            return id;
        }

        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(CoverResName[index],
                "drawable", context.getPackageName());
    }
}
