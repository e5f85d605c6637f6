/*
 * Holds a fixed width and height plus measures derived from them. getInstance reads the current
 * display metrics and orientation on every call. It swaps width and height when they disagree with
 * the reported orientation, so the result stays consistent right after a rotation. The public
 * constructor fills the screen fields from the same area, so for a page-sized instance the fields
 * screenWidth, portraitWidth and landscape describe that area, not the display. All fields are
 * final, so callers must ask again after a rotation.
 */
package com.baidu.shucheng91.common;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.baidu.shucheng91.ApplicationInit;

/**
 * A width and height. getInstance() describes the screen (read fresh on each call, so it follows
 * rotation); new DisplayConfig(w, h) describes any area, such as a PDF page.
 */
public final class DisplayConfig {

    public final int width;
    public final int height;

    /** The screen's current size. */
    public final int screenWidth;
    /**
     * For the public constructor these equal width and height, not the display's size.
     */
    public final int screenHeight;

    /** The screen's width held upright and held sideways. */
    public final int portraitWidth;
    public final int landscapeWidth;

    /** True while the screen is held sideways. */
    public final boolean landscape;

    public DisplayConfig(int width, int height) {
        this(width, height, width, height);
    }

    private DisplayConfig(int width, int height, int screenWidth, int screenHeight) {
        this.width = width;
        this.height = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The shorter side is the upright width whatever the current orientation, and
        // landscapeWidth is the longer side.
        this.portraitWidth = Math.min(screenWidth, screenHeight);
        this.landscapeWidth = Math.max(screenWidth, screenHeight);
        // A square area counts as not sideways.
        this.landscape = screenWidth > screenHeight;
    }

    /** The screen, as it is now. */
    public static DisplayConfig getInstance() {
        DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
        boolean land = ApplicationInit.appContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Metrics can disagree with the configuration. Example: orientation landscape with metrics
        // of 1080x1920 becomes 1920x1080.
        if (land && w < h || !land && w > h) {
            int t = w;
            w = h;
            h = t;
        }
        return new DisplayConfig(w, h, w, h);
    }

    /** Same as getInstance. */
    public static DisplayConfig getDisplaySize() {
        return getInstance();
    }

    /** The size used when a page's own size is unknown: the screen's. */
    public static DisplayConfig getDefault() {
        DisplayConfig screen = getInstance();
        // Rebuilt through the public constructor, which gives the same values as the screen
        // instance in a separate object.
        return new DisplayConfig(screen.width, screen.height);
    }
}
