/*
 * Reloads the search page: it restarts the initial-list loader, then applies a stored keyword as
 * the query or, when there is none, focuses the search input and opens the keyboard.
 */
package com.fenlatra.lite.ui.shop;

import android.text.TextUtils;

final class ShopSearchReloadRunnable implements Runnable
{
    final ShopSearchFragment fragment;
    
    ShopSearchReloadRunnable(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        ShopSearchFragment.startInitLoader(fragment);
        final String keyword = ShopSearchFragment.getKeyword(fragment);
        // isEmpty treats a null keyword and an empty one alike, and both lead to the focus path.
        if (!TextUtils.isEmpty(keyword)) {
            ShopSearchFragment.setSearchQuery(fragment, keyword);
            return;
        }
        if (this.fragment.searchBarController != null) {
            this.fragment.searchBarController.requestInputFocus();
            this.fragment.searchBarController.showKeyboard();
        }
    }
}
