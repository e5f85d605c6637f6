/*
 * Runnable that calls reload on the held detail fragment each time it runs, just as
 * ShopDetailRefreshRunnable does.
 */
package com.fenlatra.lite.ui.shop;

final class ShopDetailReloadRunnable implements Runnable
{
    final ShopDetailFragment fragment;
    
    ShopDetailReloadRunnable(final ShopDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        fragment.reload();
    }
}
