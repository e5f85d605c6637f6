/*
 * Thin wrappers over ToastUtil. showShort forwards a resource id, while show formats the text
 * first and passes it on ready, so every toast ends up on the main thread.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.ApplicationInit;
import com.melmemex.zhuishu.R;

/** Toasts under the names the PDF reader uses; they go through ToastUtil. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showShort(int stringRes) {
        ToastUtil.show(stringRes);
    }

    /** The string resource formatted with the arguments. */
    public static void show(int stringRes, Object[] args) {
        // Formatting follows String.format rules, so too few arguments for the format throw here,
        // on the caller's thread.
        ToastUtil.show(ApplicationInit.appContext.getString(stringRes, args));
    }

    /** "Cannot open %s". */
    public static void showOpenError(Object[] args) {
        // The args fill the format's placeholder, for example with the file name.
        show(R.string.open_file_error, args);
    }
}
