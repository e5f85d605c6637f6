package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

final class ReadUserDoParser implements ActionRegistry.ActionParser {
    ReadUserDoParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        String[] strArr = TextUtils.split(str, ",");
        if (strArr != null && strArr.length > 0) {
            ndActionRequest.putParam("readuserdo_url", UrlUtils.normalize(strArr[0]));
            ActionRegistry.parseQuery(ndActionRequest, strArr[0]);
            if (strArr.length >= 2) {
                ndActionRequest.putParam("readuserdo_type", UrlUtils.normalize(strArr[1]));
                return;
            }
            String param = ndActionRequest.getParam("readuserdo_url");
            if (!TextUtils.isEmpty(param)) {
                String[] strArr2 = TextUtils.split(param, "&");
                if (strArr2 != null && strArr2.length > 0) {
                    for (String str2 : strArr2) {
                        if (!TextUtils.isEmpty(str2) && str2.startsWith("acttype")) {
                            String[] strArr3 = TextUtils.split(str2, "=");
                            if (strArr3 != null && strArr3.length >= 2) {
                                ndActionRequest.putParam("readuserdo_type", strArr3[1]);
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
}
