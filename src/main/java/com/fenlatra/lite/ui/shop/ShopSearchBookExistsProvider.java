/*
 * Restores an item's state from a Bundle as a Boolean that tells whether the book file for the
 * bundle's bookId is in the local cache; a null bundle gives null.
 */
package com.fenlatra.lite.ui.shop;

import android.os.Bundle;

import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.fenlatra.lite.widget.multitype.ItemRestorer;

final class ShopSearchBookExistsProvider implements ItemRestorer
{
    final ShopSearchFragment fragment;
    
    ShopSearchBookExistsProvider(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final Object restore(final Bundle bundle) {
        Boolean b = null;
        if (bundle != null) {
            bundle.getString("bookName");
            // The result is boxed, so a null bundle gives null while a missing file gives false.
            b = new Boolean(BookCacheHelper.bookFileExists(bundle.getString("bookId")));
        }
        return b;
    }
}
