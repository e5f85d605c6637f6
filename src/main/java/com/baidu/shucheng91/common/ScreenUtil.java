/*
 * Forwards to NavigationBarUtils, so a null activity gets the declared bar height rather than the
 * measured one.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;

/** Screen measures under the name the text reader uses; see NavigationBarUtils. */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getNavigationBarHeight(Activity activity) {
        return NavigationBarUtils.getNavigationBarHeight(activity);
    }
}
