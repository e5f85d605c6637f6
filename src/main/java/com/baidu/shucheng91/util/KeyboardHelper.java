/*
 * Holds no state and cannot be instantiated; the view and the delay are passed unchanged to
 * CommonUtils, which does the hiding.
 */
package com.baidu.shucheng91.util;

import android.view.View;

/** Keyboard helper under the name the PDF reader uses; see CommonUtils.hideSoftInputDelayed. */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideSoftInputDelayed(View view, long delay) {
        CommonUtils.hideSoftInputDelayed(view, delay);
    }
}
