/*
 * Inflates the fixed tips layout; bindView sets nothing because the row has no per-item data, and
 * it returns false.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.view.View;

import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.melmemex.zhuishu.R;

@SuppressWarnings({"rawtypes"})
public final class TipsDelegate extends BaseItemView {
    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_tips, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        return false;
    }
}
