/*
 * Parser for readbyte that keeps the whole argument as the normalized url and also copies its
 * query pairs into params; nothing happens for empty text.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

final class ReadByteParser implements ActionRegistry.ActionParser {
    ReadByteParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        if (!TextUtils.isEmpty(str)) {
            ndActionRequest.setUrl(UrlUtils.normalize(str));
            // parseQuery gets the unnormalized argument, so params reflect the text as dispatched.
            ActionRegistry.parseQuery(ndActionRequest, str);
        }
    }
}
