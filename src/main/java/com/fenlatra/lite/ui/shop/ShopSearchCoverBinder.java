/*
 * Binds a cover view in a search item: it sets the cover's book URI to the given string and, when
 * the fragment has a history store, loads the image for that key through the fragment's
 * CoverImageCallback.
 */
package com.fenlatra.lite.ui.shop;

import android.view.View;

import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

final class ShopSearchCoverBinder implements ItemActionListener
{
    final ShopSearchFragment fragment;
    
    ShopSearchCoverBinder(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemAction(View view, String s) {
        // Null views and views that are not BookCover are ignored.
        if (view != null && view instanceof BookCover) {
            BookCover cover = (BookCover) view;
            cover.setBookUri(s);
            if (fragment.historyStore != null) {
                fragment.historyStore.load(s, fragment.new CoverImageCallback(cover));
            }
        }
    }

}
