/*
 * Large menu spacing swaps in the large style drawable and reads its top and bottom padding from
 * the large dimension resources on every call.
 */
package com.fenlatra.lite.ui.menu.spacing;

import android.content.Context;

import com.melmemex.zhuishu.R;

public final class MenuSpacingLarge extends MenuSpacingBase {
    /**
     * This is the only way to build one, since the constructor is private, and each call returns a
     * new instance.
     */
    public static MenuSpacingLarge create(Context context) {
        return new MenuSpacingLarge(context);
    }

    private MenuSpacingLarge(Context context) {
        super(context);
    }

    @Override
    public final int getStyleRes() {
        return R.drawable.lite_menu_large_style;
    }

    @Override
    public final int getBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuLargeBottomPadding);
    }

    @Override
    public final int getTopPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuLargeTopPadding);
    }
}
