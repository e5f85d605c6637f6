/*
 * When a book add finishes, posts a ShelfRemovedTextUpdater through the fragment's postDelayed
 * with zero delay, so the button switches to its remove state on a later pass.
 */
package com.fenlatra.lite.ui.shop;

import android.view.View;

import com.fenlatra.lite.js.ptl.PtlBookAccess;

final class ShopSearchShelfCallback implements PtlBookAccess.BookAddCallback
{
    final ShopSearchFragment.ShelfClickListener parent;
    private final View view;
    
    ShopSearchShelfCallback(final ShopSearchFragment.ShelfClickListener parent, final View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public final void onFinished() {
        parent.fragment.postDelayed(new ShelfRemovedTextUpdater(this, view), 0L);
    }
}
