/*
 * A posted Runnable whose only state is the click listener.
 */
package com.baidu.shucheng91.preread.menu;

/**
 * Reports a Catalog click after the menu has started dismissing. Does nothing without a callback.
 */
final class CatalogRunnable implements Runnable {
    final MenuClickListener listener;

    CatalogRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // menuCallback is read when this runs, not when it was created, so a cleared callback is
        // skipped.
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onCatalogClicked();
        }
    }
}
