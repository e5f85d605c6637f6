/*
 * Sets the request's name from the parameter string only when splitting on commas yields exactly
 * one field.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;

final class ReadFlagParser implements ActionRegistry.ActionParser {

    @Override
    public final void parse(NdAction.ActionRequest request, String paramStr) {
        String[] params = TextUtils.split(paramStr, ",");
        if (params != null && params.length == 1) {
            request.setName(params[0]);
        }
    }
}
