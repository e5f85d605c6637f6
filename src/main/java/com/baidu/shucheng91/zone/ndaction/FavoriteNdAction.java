/*
 * Accepts the favorite action on both paths without the base handling, doing nothing and returning
 * 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class FavoriteNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        return 0;
    }

    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean ignoreExisting) {
        return 0;
    }
}
