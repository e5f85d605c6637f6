/*
 * Copies the screen's size and orientation from a fresh DisplayConfig into a small immutable
 * object. Each getInstance call reflects the display at that moment, and an older instance does
 * not follow later rotations.
 */
package com.baidu.shucheng91.common;

/** The screen's size and orientation now; see DisplayConfig. */
public final class ScreenInfo {

    public final int width;
    public final int height;
    public final boolean landscape;

    private ScreenInfo(DisplayConfig screen) {
        width = screen.screenWidth;
        height = screen.screenHeight;
        landscape = screen.landscape;
    }

    public static ScreenInfo getInstance() {
        return new ScreenInfo(DisplayConfig.getInstance());
    }
}
