/*
 * Passes an add action on to a new DynamicNdAction that shares this action's activity.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class AddNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        // The page path runs the base handling first, then executes the new action on the same
        // page.
        NdAction action = new DynamicNdAction();
        action.setActivity(getActivity());
        return action.execute(sender, request, false);
    }

    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean ignoreExisting) {
        NdAction action = new DynamicNdAction();
        action.setActivity(getActivity());
        return action.execute(request);
    }
}
