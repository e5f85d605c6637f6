/*
 * Supplies a menu's style drawable and its top and bottom padding; the defaults are the default
 * style and zero padding, which subclasses override.
 */
package com.fenlatra.lite.ui.menu.spacing;

import android.content.Context;
import android.content.res.Resources;

import com.melmemex.zhuishu.R;

public abstract class MenuSpacingBase {
    private Context context;

    public MenuSpacingBase(Context context) {
        // Holds the application context, so keeping this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public final Resources getResources() {
        return context.getResources();
    }

    public int getStyleRes() {
        return R.drawable.lite_menu_default_style;
    }

    public int getTopPadding() {
        return 0;
    }

    public int getBottomPadding() {
        return 0;
    }
}
