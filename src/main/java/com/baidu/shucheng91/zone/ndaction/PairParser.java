/*
 * Fallback parser for types not in the registry: splits the text at the first comma into url and
 * extra.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.common.UrlUtils;

final class PairParser implements ActionRegistry.ActionParser {
    PairParser() {
    }

    @Override // com.baidu.shucheng91.zone.ndaction.ActionRegistry.ActionParser
    public final void parse(NdAction.ActionRequest ndActionRequest, String str) {
        // 44 is the char code of ','. A comma at position 0, or no comma, keeps the whole text as
        // url; "a,b,c" gives url "a" and extra "b,c". Only the extra is normalized.
        int iIndexOf = str.indexOf(44);
        if (iIndexOf > 0) {
            ndActionRequest.setUrl(str.substring(0, iIndexOf));
            ndActionRequest.setExtra(UrlUtils.normalize(str.substring(iIndexOf + 1)));
            return;
        }
        ndActionRequest.setUrl(str);
    }
}
