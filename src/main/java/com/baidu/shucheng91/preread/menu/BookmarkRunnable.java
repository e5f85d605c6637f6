/*
 * Runs after a bookmark tap is handled and calls the menu callback's bookmark method when a
 * callback has been set.
 */
package com.baidu.shucheng91.preread.menu;

final class BookmarkRunnable implements Runnable {
    final MenuClickListener listener;

    BookmarkRunnable(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onBookmarkClicked();
        }
    }
}
