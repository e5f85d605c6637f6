/*
 * Handles the help action by running only the base page handling and returning 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class HelpNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        return 0;
    }
}
