/*
 * Holds no state and cannot be instantiated; every call is passed unchanged to CommonUtils and its
 * result returned as is.
 */
package com.baidu.shucheng91.util;

/** Size conversion under the name the text reader uses; see CommonUtils.dpToPixelsInt. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPixelsInt(float dp) {
        return CommonUtils.dpToPixelsInt(dp);
    }
}
