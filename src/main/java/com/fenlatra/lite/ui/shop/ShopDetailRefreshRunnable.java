/*
 * Runnable that calls reload on the held detail fragment each time it runs, just as
 * ShopDetailReloadRunnable does.
 */
package com.fenlatra.lite.ui.shop;

final class ShopDetailRefreshRunnable implements Runnable
{
    final ShopDetailFragment fragment;
    
    ShopDetailRefreshRunnable(final ShopDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        fragment.reload();
    }
}
