/*
 * Splits the inner text of the reading and listening actions on commas into a url, an optional
 * extra and an optional guid marker.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;

import java.util.Locale;

final class BookParser implements ActionRegistry.ActionParser {
    BookParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        // Android's TextUtils.split returns an empty array for empty text, so an empty argument
        // leaves the request untouched. With three or more fields, the third is only checked for a
        // guid and later ones are ignored: "u,e,guid:AB12" sets url u, extra e and guid_bytes
        // "AB12".
        String[] strArr = TextUtils.split(str, ",");
        if (strArr != null) {
            if (strArr.length >= 3) {
                ndActionRequest.setUrl(UrlUtils.normalize(strArr[0]));
                ndActionRequest.setExtra(UrlUtils.normalize(strArr[1]));
                String strC = UrlUtils.normalize(strArr[2]);
                // The prefix test lowercases a copy, so "GUID:" matches too; substring(5) drops
                // the five prefix characters from the normalized value.
                if (!TextUtils.isEmpty(strC) && strC.toLowerCase(Locale.getDefault()).startsWith("guid:")) {
                    ndActionRequest.putParam("guid_bytes", strC.substring(5));
                    return;
                }
                return;
            }
            if (strArr.length >= 2) {
                ndActionRequest.setUrl(UrlUtils.normalize(strArr[0]));
                String strC2 = UrlUtils.normalize(strArr[1]);
                // With two fields, the second is either a guid or the extra, never both:
                // "u,guid:AB" sets only url and guid_bytes.
                if (TextUtils.isEmpty(strC2) || !strC2.toLowerCase(Locale.getDefault()).startsWith("guid:")) {
                    ndActionRequest.setExtra(strC2);
                    return;
                } else {
                    ndActionRequest.putParam("guid_bytes", strC2.substring(5));
                    return;
                }
            }
            if (strArr.length > 0) {
                ndActionRequest.setUrl(UrlUtils.normalize(strArr[0]));
            }
        }
    }
}
