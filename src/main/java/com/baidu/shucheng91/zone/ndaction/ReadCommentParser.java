/*
 * Parser for readcomment expecting exactly "url,commentType": the url becomes the request url and
 * its query pairs become params, while the second field goes to comment_type.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

final class ReadCommentParser implements ActionRegistry.ActionParser {
    ReadCommentParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        String[] strArr;
        // Any other field count, such as a url whose own query holds a comma, leaves the request
        // untouched.
        if (TextUtils.isEmpty(str) || (strArr = TextUtils.split(str, ",")) == null || strArr.length != 2) {
            return;
        }
        ndActionRequest.setUrl(UrlUtils.normalize(strArr[0]));
        ActionRegistry.parseQuery(ndActionRequest, strArr[0]);
        ndActionRequest.putParam("comment_type", strArr[1]);
    }
}
