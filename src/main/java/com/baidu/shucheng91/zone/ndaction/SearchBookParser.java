/*
 * Parser for searchbook: URL-decodes the first comma field and stores it, normalized, as the
 * keyword param; later fields are ignored.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

import java.net.URLDecoder;

final class SearchBookParser implements ActionRegistry.ActionParser {
    SearchBookParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        String[] strArr = TextUtils.split(str, ",");
        if (strArr != null && strArr.length > 0) {
            // Decoding happens after the split, so an encoded comma (%2C) stays inside the
            // keyword; a malformed % escape throws.
            ndActionRequest.putParam("keyword", UrlUtils.normalize(URLDecoder.decode(strArr[0])));
        }
    }
}
