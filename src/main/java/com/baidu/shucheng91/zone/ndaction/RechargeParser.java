/*
 * Parses a recharge action. The whole decoded string is always stored first, then a payment pid in
 * the first field selects how the second field is decoded.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.zone.codec.Base64Codec;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/* 充值 */
final class RechargeParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        try {
            // Stored before the empty check, so even an empty input sets this key; a decoding
            // failure is only logged.
            String message = URLDecoder.decode(paramStr);
            request.putParam("message_recharge_panda_coin", UrlUtils.unescape(message));
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        if (TextCheckUtils.isEmpty(paramStr)) {
            return;
        }
        String[] params = TextUtils.split(paramStr, ",");
        // With fewer than two fields, only the message key is set.
        if (params != null && params.length >= 2) {
            // 支付方式的PID
            String pid = UrlUtils.unescape(params[0]);
            request.putParam("rechargepandacoin_pid", pid);
            if ("1".equals(pid)) {
                // 支付宝
                byte[] decodeData = Base64Codec.decode(params[1]);
                // new String uses the platform default charset.
                String decodeString = new String(decodeData);
                request.putParam("rechargepandacoin_params", UrlUtils.unescape(decodeString));
            } else if ("2".equals(pid)) {
                try {
                    // Pid "2" unescapes first, then decodes, and parses the text as a JSON object;
                    // a missing key throws, so only the keys stored before it are kept.
                    byte[] decodeData = Base64Codec.decode(UrlUtils.unescape(params[1]));
                    String decodeString = new String(decodeData);
                    JSONObject object = new JSONObject(decodeString);
                    request.putParam("unicom_user_code", object.getString("userCode"));
                    request.putParam("unicom_order_id", object.getString("orderId"));
                    request.putParam("unicom_pay_code", object.getString("payCode"));
                    request.putParam("unicom_product_desc", object.getString("productDesc"));
                    request.putParam("unicom_product_id", object.getString("productId"));
                } catch (Exception ignore) {
                    ErrorLogger.error(ignore);
                }
                // The third field, when present, is stored for pid "2" even if the JSON step
                // failed.
                if (params.length > 2) request.putParam("unicom_sms_code", UrlUtils.unescape(params[2]));
            }
        }
    }
}
