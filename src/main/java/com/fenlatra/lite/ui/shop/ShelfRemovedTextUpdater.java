/*
 * Switches a shelf button to its remove state, with the remove-from-shelf text and gray
 * background; ShopSearchShelfCallback posts it once a book add has finished.
 */
package com.fenlatra.lite.ui.shop;

import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

final class ShelfRemovedTextUpdater implements Runnable
{
    final ShopSearchShelfCallback parent;
    private final View view;
    
    ShelfRemovedTextUpdater(final ShopSearchShelfCallback parent, final View view) {
        this.parent = parent;
        this.view = view;
    }
    
    @Override
    public final void run() {
        // Only TextViews change, since setText needs the cast; null or any other view is skipped.
        if (view != null && view instanceof TextView) {
            ((TextView)view).setText(R.string.lite_remove_from_shelf);
            view.setBackgroundResource(R.drawable.lite_btn_gray_selector);
        }
    }
}
