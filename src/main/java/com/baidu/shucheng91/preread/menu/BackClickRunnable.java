/*
 * A posted Runnable that holds nothing but the click listener.
 */
package com.baidu.shucheng91.preread.menu;

/**
 * Reports a back press after the menu has started dismissing. Does nothing without a callback.
 */
final class BackClickRunnable implements Runnable {
    final MenuClickListener listener;

    BackClickRunnable(MenuClickListener menuClickListener) {
        listener = menuClickListener;
    }

    @Override
    public final void run() {
        // The callback is looked up when run executes, so one removed after posting is skipped.
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onBackClicked();
        }
    }
}
