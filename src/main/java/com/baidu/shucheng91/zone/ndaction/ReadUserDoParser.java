/*
 * Parser for readuserdo. The first comma field is stored as readuserdo_url and its query pairs as
 * params. The action kind goes to readuserdo_type, taken from a second field or else from an
 * acttype pair in the url.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

final class ReadUserDoParser implements ActionRegistry.ActionParser {
    ReadUserDoParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String args) {
        // Empty text gives an empty array and nothing is stored; the request's own url is never
        // set here, only the readuserdo_url param.
        String[] parts = TextUtils.split(args, ",");
        if (parts != null && parts.length > 0) {
            ndActionRequest.putParam("readuserdo_url", UrlUtils.normalize(parts[0]));
            ActionRegistry.parseQuery(ndActionRequest, parts[0]);
            if (parts.length >= 2) {
                ndActionRequest.putParam("readuserdo_type", UrlUtils.normalize(parts[1]));
                return;
            }
            String url = ndActionRequest.getParam("readuserdo_url");
            if (!TextUtils.isEmpty(url)) {
                // Splitting on '&' leaves the path joined to the first pair, so an acttype right
                // after '?' is not matched; the first pair starting with acttype ends the search
                // either way. Example: "u?x=1&acttype=5" stores readuserdo_type "5".
                String[] queryPairs = TextUtils.split(url, "&");
                if (queryPairs != null && queryPairs.length > 0) {
                    for (String pair : queryPairs) {
                        if (!TextUtils.isEmpty(pair) && pair.startsWith("acttype")) {
                            String[] keyValue = TextUtils.split(pair, "=");
                            if (keyValue != null && keyValue.length >= 2) {
                                ndActionRequest.putParam("readuserdo_type", keyValue[1]);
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
