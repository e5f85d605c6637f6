/*
 * Runnable that refreshes the detail fragment's top bar; topBarController is read at run time, so
 * it must be set by then.
 */
package com.fenlatra.lite.ui.shop;

final class ShopDetailParentRefreshRunnable implements Runnable
{
    final ShopDetailFragment parent;
    
    ShopDetailParentRefreshRunnable(final ShopDetailFragment parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        this.parent.topBarController.refresh();
    }
}
