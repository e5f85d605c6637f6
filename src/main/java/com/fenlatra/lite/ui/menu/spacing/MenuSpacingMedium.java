/*
 * Medium menu spacing returns the same default style drawable as the base and takes its paddings
 * from the medium dimension resources, looked up each time they are requested.
 */
package com.fenlatra.lite.ui.menu.spacing;

import android.content.Context;

import com.melmemex.zhuishu.R;

public final class MenuSpacingMedium extends MenuSpacingBase {
    public static MenuSpacingMedium create(Context context) {
        return new MenuSpacingMedium(context);
    }

    private MenuSpacingMedium(Context context) {
        super(context);
    }

    /**
     * Returns the same drawable that the base class already returns.
     */
    @Override
    public final int getStyleRes() {
        return R.drawable.lite_menu_default_style;
    }

    @Override
    public final int getBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuMediumBottomPadding);
    }

    @Override
    public final int getTopPadding() {
        return getResources().getDimensionPixelSize(R.dimen.menuMediumTopPadding);
    }
}
