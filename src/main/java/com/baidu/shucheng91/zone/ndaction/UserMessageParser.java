/*
 * Parser for readusermessage that only copies the query pairs after '?' into params; the request's
 * url and extra stay unset.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

final class UserMessageParser implements ActionRegistry.ActionParser {
    UserMessageParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        if (!TextUtils.isEmpty(str)) {
            ActionRegistry.parseQuery(ndActionRequest, str);
        }
    }
}
