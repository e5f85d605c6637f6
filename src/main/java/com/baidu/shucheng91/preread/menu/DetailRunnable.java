/*
 * A posted Runnable holding only the click listener.
 */
package com.baidu.shucheng91.preread.menu;

/**
 * Reports a Detail click after the menu has started dismissing. Does nothing without a callback.
 */
final class DetailRunnable implements Runnable {
    final MenuClickListener listener;

    DetailRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The callback is fetched at run time; if it was cleared after posting, nothing is called.
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onDetailClicked();
        }
    }
}
