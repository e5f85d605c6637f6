/*
 * Decides whether the running build counts as a Lite version by comparing a string resource with a
 * value saved in SharedPreferences.
 */
package com.fenlatra.lite;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.InitCache;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.melmemex.zhuishu.R;

public final class LiteVersion {

    /**
     * 判断当前渠道是否是Lite版本
     *
     * @return boolean 是lite版本则返回true，不是则返回false
     */
    public static boolean isLiteVersion(Context context) {
        // Null context, an empty lite_version resource and a mismatch all give false.
        boolean isLite = false;
        if (context != null) {
            String liteVersion = context.getString(R.string.lite_version);
            if (!TextCheckUtils.isEmpty(liteVersion)) {
                // 首次使用时从SharedPreferences读取并缓存
                if (InitCache.initial == null) {
                    InitCache.initial = ApplicationInit.appContext.getSharedPreferences("pandareader_init", Context.MODE_PRIVATE)
                            .getString("pandareader_initial", null);
                }
                String productVersion = InitCache.initial;
                if (liteVersion.equals(productVersion)) {
                    isLite = true;
                } else {
                    isLite = false;
                }
            } else {
                isLite = false;
            }
        }
        return isLite;
    }

}
