/*
 * Keeps MineFragment's title bar in step with fragment-stack pushes and pops. On a pop it also
 * reactivates the fragment and refreshes whatever page is now on top.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.common.popup.WizardManager;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;

final class MineFragmentPageListener implements FragmentStack.FragmentStackListener {

    final MineFragment fragment;

    MineFragmentPageListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPush() {
        fragment.updateTitleBar();
    }

    @Override
    public void onPop(SuperFragment lastFragment) {
        fragment.updateTitleBar();
        final FragmentStack stack = fragment.getFragmentStack(fragment.containerId);
        if (!stack.isEmpty()) {
            WizardManager.show(fragment.getActivity(), WizardManager.WizardType.bookstore_reselect);
        }
        fragment.setActive(true);
        //  上一页可刷新 自动刷新
        if (lastFragment != null && lastFragment.isRefreshable()) {
            // A non-empty stack reloads its last entry, which is the top. An empty stack leaves
            // the fragment's own web view showing, so that view is reloaded instead.
            if (stack.size() > 0) {
                stack.get(stack.size() - 1).onReload();
            } else {
                fragment.webView.reload();
            }
        }
    }
}
