/*
 * Reads the two menu placement dimensions from resources once and holds them as an immutable pair.
 * getDimensionPixelSize has already converted them to whole pixels for the current density.
 */
package com.fenlatra.lite.ui.menu.metrics;

import android.content.Context;

import com.melmemex.zhuishu.R;

/**
 * Placement of a drop-down menu under the button that opened it: the distance below the button's
 * top and the margin to the right edge of the screen, in pixels.
 */
public final class MenuMetrics {
    private final int topOffset;
    private final int rightMargin;

    private MenuMetrics(int topOffset, int rightMargin) {
        this.topOffset = topOffset;
        this.rightMargin = rightMargin;
    }

    /**
     * Values follow the configuration of the given context's resources, so call this again after a
     * configuration change to get values that match it.
     */
    public static MenuMetrics from(Context context) {
        return new MenuMetrics(
                context.getResources().getDimensionPixelSize(R.dimen.lite_menu_top_offset),
                context.getResources().getDimensionPixelSize(R.dimen.lite_menu_right_margin));
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getRightMargin() {
        return rightMargin;
    }
}
