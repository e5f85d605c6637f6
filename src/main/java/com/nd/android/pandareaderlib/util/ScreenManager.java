/*
 * Caches the display's pixel width and height, filling both from the system Resources on first
 * use. -1 marks a size as unmeasured, and release() restores -1, so the next getter measures
 * again.
 */
package com.nd.android.pandareaderlib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size the page layout works with. The size is read from the display metrics on first
 * use and again after release().
 */
public final class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();

    private int screenWidth = -1;
    private int screenHeight = -1;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    private void measure() {
        // Both sizes are set in one call, so width and height always come from the same reading.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public synchronized int getScreenHeight() {
        // The getters and release() share the instance lock, so a getter never sees a pair that is
        // half reset.
        if (screenHeight < 0) {
            measure();
        }
        return screenHeight;
    }

    public synchronized int getScreenWidth() {
        if (screenWidth < 0) {
            measure();
        }
        return screenWidth;
    }

    /** Forgets the measured size (after a rotation or a layout reset). */
    public synchronized void release() {
        screenWidth = -1;
        screenHeight = -1;
    }
}
