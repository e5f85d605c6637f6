/*
 * A posted Runnable holding the click listener and the clicked view, which it passes on unchanged.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

/**
 * Reports a click on the source link after the menu has started dismissing, with the clicked
 * view. Does nothing without a callback.
 */
final class SourceUrlRunnable implements Runnable {
    final MenuClickListener listener;
    private final View view;

    SourceUrlRunnable(MenuClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        // The callback is looked up when run executes, so one removed after posting is skipped.
        if (listener.menu.menuCallback != null) {
            listener.menu.menuCallback.onSourceUrlClicked(view);
        }
    }
}
