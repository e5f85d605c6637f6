/*
 * A posted Runnable that carries only the click listener.
 */
package com.baidu.shucheng91.preread.menu;

/**
 * Reports a AddToShelf click after the menu has started dismissing. Does nothing without a callback.
 */
final class AddToShelfRunnable implements Runnable {
    final MenuClickListener listener;

    AddToShelfRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // menuCallback is read at run time, so a callback cleared after posting is skipped.
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onAddToShelfClicked();
        }
    }
}
