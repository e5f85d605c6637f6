/*
 * Stores the whole parameter string, unescaped, as the request's history_amount.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.common.UrlUtils;

final class HistoryAmountParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        request.putParam("history_amount", UrlUtils.unescape(paramStr));
    }
}
