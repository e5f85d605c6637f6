/*
 * Runs after a shortcut tap is handled and calls the menu callback's shortcut method when a
 * callback has been set.
 */
package com.baidu.shucheng91.preread.menu;

final class ShortcutRunnable implements Runnable {
    final MenuClickListener listener;

    ShortcutRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onShortcutClicked();
        }
    }
}
