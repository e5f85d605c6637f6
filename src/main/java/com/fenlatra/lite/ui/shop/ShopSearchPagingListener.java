/*
 * List-strip listener for search results: a refresh reruns the current search through
 * refreshSearch, while scroll and bottom events go to notifyItemChanged and notifyItemInserted
 * with their two positions unchanged.
 */
package com.fenlatra.lite.ui.shop;

import com.fenlatra.lite.widget.list.ListStrip;

final class ShopSearchPagingListener implements ListStrip.ListStripListener
{
    final ShopSearchFragment fragment;
    
    ShopSearchPagingListener(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onRefresh() {
        ShopSearchFragment.refreshSearch(fragment);
    }
    
    @Override
    public final void onScrolled(final int n, final int n2) {
        this.fragment.notifyItemChanged(n, n2);
    }
    
    @Override
    public final void onScrolledToBottom(final int n, final int n2) {
        fragment.notifyItemInserted(n, n2);
    }
}
