/*
 * Reacts when the fragment's page stack reports a tab selection. It shows the bookstore-reselect
 * wizard when pages are stacked and marks the stack as changed. When the given fragment needs a
 * refresh, it calls onTabShown on the top stacked page, or reloads the current pager page if the
 * stack is empty.
 */
package com.fenlatra.lite.ui.discover;

import com.baidu.shucheng91.common.popup.WizardManager;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;

/**
 * 页面栈监听器
 */
final class TabReselectListener implements FragmentStack.FragmentStackListener {
    final DiscoverFragment fragment;

    TabReselectListener(DiscoverFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onTabSelected(SuperFragment obj) {
        FragmentStack fs = fragment.getFragmentStack(fragment.containerId);
        if (!fs.isEmpty()) {
            WizardManager.show(fragment.getActivity(), WizardManager.WizardType.bookstore_reselect);
        }

        fragment.setStackChanged(true);

        // A null fragment, or one that does not need a refresh, stops here, after the wizard and
        // the flag have been handled.
        if (obj == null || !obj.needsRefresh()) {
            return;
        }

        if (fs.size() > 0) {
            fs.get(fs.size() - 1).onTabShown();
        } else {
            fragment.pagerAdapter.reloadCurrent();
        }
    }

    @Override
    public final void onTabReset() {
    }
}
