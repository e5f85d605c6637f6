/*
 * Handles the install action by running the base page handling and returning 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class InstallSoftNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        return 0;
    }

    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean ignoreExisting) {
        // The dispatcher path reuses the page handler, with no page and no handler.
        return handle(null, request, null);
    }
}
