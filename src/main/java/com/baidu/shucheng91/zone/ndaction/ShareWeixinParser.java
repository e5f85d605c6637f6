/*
 * Parser for shareweixin that needs exactly three comma fields, stored in order as the res_type,
 * book_id and url params.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

final class ShareWeixinParser implements ActionRegistry.ActionParser {
    ShareWeixinParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        String[] strArr = TextUtils.split(str, ",");
        // Any other count stores nothing. The url goes into params, not the request's url field,
        // so execute does not resolve it against the WebView.
        if (strArr != null && strArr.length == 3) {
            ndActionRequest.putParam("res_type", UrlUtils.normalize(strArr[0]));
            ndActionRequest.putParam("book_id", UrlUtils.normalize(strArr[1]));
            ndActionRequest.putParam("url", UrlUtils.normalize(strArr[2]));
        }
    }
}
