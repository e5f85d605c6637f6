/*
 * Binder for a placeholder row: it inflates the placeholder layout with no parent and binds
 * nothing, so the item passed to bindView is never read and false is returned.
 */
package com.fenlatra.lite.ui.book.items;

import android.content.Context;
import android.view.View;

import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.melmemex.zhuishu.R;

public final class PlaceholderItem extends BookItemBase {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_placeholder_item,
                null);
    }

    @Override
    public final boolean bindView(View view, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
        return false;
    }
}
