/*
 * Loads more search results when the list has been scrolled to its end while the footer is
 * attached.
 */
package com.fenlatra.lite.ui.shop;

import android.widget.AbsListView;

final class ShopSearchScrollListener implements AbsListView.OnScrollListener
{
    final ShopSearchFragment fragment;
    
    ShopSearchScrollListener(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
        // n is the first visible index, n2 the visible count and n3 the total item count; for
        // example 10 + 5 >= 15 loads more, and an empty list never does.
        if (this.fragment.isFooterAttached() && n3 > 0 && n + n2 >= n3) {
            ShopSearchFragment.loadMoreSearch(fragment);
        }
    }
    
    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
    }
}
