package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.nd.android.pandareaderlib.util.TextCheckUtils;

/* 联通话费支付 */
final class UnicomParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        // Empty input is ignored.
        if (TextCheckUtils.isEmpty(paramStr)) {
            return;
        }

        String[] params = TextUtils.split(paramStr, ",");
        if (params != null && params.length > 0) {
            // 支付方式的PID
            String pid = UrlUtils.unescape(params[0]);
            request.putParam("rechargepandacoin_pid", pid);

            // Only pid "2" with all three fields reads the user code and pay code from the second
            // and third fields. Other input stores just the pid.
            if ("2".equals(pid) && params.length > 2) {
                request.putParam("unicom_user_code", UrlUtils.unescape(params[1]));
                request.putParam("unicom_pay_code", UrlUtils.unescape(params[2]));
            }
        }
    }
}
