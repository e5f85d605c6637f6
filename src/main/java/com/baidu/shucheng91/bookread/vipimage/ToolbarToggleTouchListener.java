/*
 * Touch listener that clears menuRequested on every event and toggles the toolbar when a finger
 * lifts inside the middle third of the screen height.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.MotionEvent;
import android.view.View;

/**
 * 详尽阅读区域情况，屏幕分三行，中间一行用于切换或隐藏toolbar
 */
final class ToolbarToggleTouchListener implements View.OnTouchListener {
    final VipImage owner;

    ToolbarToggleTouchListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        owner.menuRequested = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int top = (int) event.getY();
            // Both bounds are exclusive; e.g. with screenHeight 900, only y from 301 to 599
            // toggles the toolbar.
            if (top > (owner.screenHeight / 3) && top < (owner.screenHeight * 2 / 3)) {
                if (owner.toolbar.getVisibility() == 4) {
                    owner.showToolbar();
                } else {
                    owner.hideToolbar();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still receives it.
        return false;
    }
}
