/*
 * Binder for the loading row: it inflates the loading layout and binds nothing, returning true
 * from bindView where the placeholder and book binders return false.
 */
package com.fenlatra.lite.ui.book.items;

import android.content.Context;
import android.view.View;

import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.melmemex.zhuishu.R;

public final class LoadingItem extends BookItemBase {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_loading_item,
                null);
    }

    @Override
    public final boolean bindView(View view, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
        return true;
    }

}
