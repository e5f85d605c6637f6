/*
 * Reads a text-message action of two or three comma-separated fields: a phone number, the content
 * under the key "conent", and an optional URL.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

/* 短信界面 */
final class MessageParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        String[] params = TextUtils.split(paramStr, ",");
        // Any other field count leaves the request unchanged.
        if (params != null && params.length >= 2 && params.length <= 3) {
            request.putParam("phone", UrlUtils.unescape(params[0]));
            request.putParam("conent", UrlUtils.unescape(params[1]));
            if (params.length == 3) {
                request.setUrl(params[2]);
            }
        }
    }
}
