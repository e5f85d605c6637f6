/*
 * Handles the home-page action only on the dispatcher path, running the base handling and
 * returning 0.
 */
package com.baidu.shucheng91.zone.ndaction;

public class HomePageNdAction extends NdAction {
    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean ignoreExisting) {
        super.handle(request, handler, ignoreExisting);
        return 0;
    }
}
