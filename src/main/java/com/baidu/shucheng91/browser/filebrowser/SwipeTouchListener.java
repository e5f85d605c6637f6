package com.baidu.shucheng91.browser.filebrowser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that turns a leftward drag into browser.goUp. It measures from the ACTION_DOWN
 * point and acts on ACTION_UP; returning true consumes only the swipe events.
 */
final class SwipeTouchListener implements View.OnTouchListener {
    final FileBrowser browser;
    float startX;
    float startY;
    boolean swiping;

    SwipeTouchListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
        startX = 0.0f;
        startY = 0.0f;
        swiping = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        // Action 0 is ACTION_DOWN, where the start point is recorded; action 2 is ACTION_MOVE.
        if (event.getAction() == 0) {
            startX = event.getX();
            startY = event.getY();
        } else if (event.getAction() == 2) {
            // A mostly horizontal leftward drag counts as a swipe
            if (startX - event.getX() > 40.0f && Math.abs(startY - event.getY()) < startX - event.getX()) {
                // A move from x=200 to x=150 with y changing by 10 gives 50 > 40 and 10 < 50, so
                // it counts. Only the flag is set here.
                swiping = true;
                result = true;
            }
        } else if (event.getAction() == 1 && swiping && !browser.wholeSearch) {
            // On ACTION_UP after a swipe, go up one folder unless a whole-storage search is
            // active, then reset for the next gesture.
            browser.goUp();
            swiping = false;
            startX = 0.0f;
            startY = 0.0f;
            result = true;
        }
        return result;
    }
}
