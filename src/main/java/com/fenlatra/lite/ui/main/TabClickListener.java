/*
 * Handles taps on the home tabs: a tap on a different tab selects it, while a tap on the tab
 * already selected refreshes its current fragment.
 */
package com.fenlatra.lite.ui.main;

import android.view.View;

/**
 * 首页Tab按下监听器
 */
final class TabClickListener implements View.OnClickListener {
    final MainActivity activity;

    TabClickListener(MainActivity paramMainActivity) {
        activity = paramMainActivity;
    }

    @Override
    public final void onClick(View paramView) {
        // The tapped view's id is compared directly with selectedTabId.
        int i = paramView.getId();
        if (activity.selectedTabId != i) {
            activity.selectTab(i);
            return;
        }
        activity.refreshCurrentFragment();
    }
}
