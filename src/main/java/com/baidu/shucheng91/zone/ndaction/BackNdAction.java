/*
 * Goes back one page in the WebView, or closes the activity when there is no page to go back to.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.util.CommonUtils;

public class BackNdAction extends NdAction {
    @Override
    public final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        // The activity is finished only when the page has no history and the activity is still
        // alive.
        if (sender.canGoBack()) {
            sender.goBack();
        } else if (CommonUtils.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
        return 0;
    }

    /** Without a page to go back in (the dispatcher's path), the screen is closed. */
    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean sync) {
        if (CommonUtils.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
        return 0;
    }
}
