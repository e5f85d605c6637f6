/*
 * Compact menu spacing keeps the base default style and reads top and bottom padding from the
 * compact dimension resources. Each call converts the value to whole pixels.
 */
package com.fenlatra.lite.ui.menu.spacing;

import android.content.Context;

import com.melmemex.zhuishu.R;

public final class MenuSpacingCompact extends MenuSpacingBase {
    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static MenuSpacingCompact create(Context context) {
        return new MenuSpacingCompact(context);
    }

    private MenuSpacingCompact(Context context) {
        super(context);
    }

    @Override
    public final int getTopPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuCompactTopPadding);
    }

    @Override
    public final int getBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuCompactBottomPadding);
    }
}
