/*
 * Forwards list-strip scroll events to the search fragment: scrolling goes to notifyItemChanged
 * and reaching the bottom to notifyItemInserted, each with the two given positions. Unlike
 * ShopSearchPagingListener, it does not react to a refresh.
 */
package com.fenlatra.lite.ui.shop;

import com.fenlatra.lite.widget.list.ListStrip;

final class ShopSearchListListener implements ListStrip.ListStripListener
{
    final ShopSearchFragment fragment;
    
    ShopSearchListListener(final ShopSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onRefresh() {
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
