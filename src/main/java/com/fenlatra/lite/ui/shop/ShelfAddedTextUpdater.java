/*
 * Puts a shelf button back into its add state, with the add-to-shelf text and the white selector
 * background, whenever this Runnable is run.
 */
package com.fenlatra.lite.ui.shop;

import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

final class ShelfAddedTextUpdater implements Runnable
{
    final ShopSearchFragment.ShelfClickListener parent;
    private final View view;
    
    ShelfAddedTextUpdater(final ShopSearchFragment.ShelfClickListener parent, final View view) {
        this.parent = parent;
        this.view = view;
    }
    
    @Override
    public final void run() {
        // A null view or one that is not a TextView is left as it is, because setText needs the
        // cast to TextView.
        if (view != null && view instanceof TextView) {
            ((TextView)view).setText(R.string.lite_add_to_shelf);
            view.setBackgroundResource(R.drawable.lite_btn_white_selector);
        }
    }
}
