/*
 * Top-bar callback for MineFragment in which only the right button acts. Every other callback is
 * an empty no-op.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

final class MineFragmentActionListener implements TopBar.TopBarCallback {
    final MineFragment fragment;

    MineFragmentActionListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCustomViewClick(View v) {
    }

    @Override
    public void onMenuItemClick(TopMenuItem item) {
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // Opens a page in the fragment's own container, passing an empty string as the second
        // argument.
        fragment.openPage(fragment.containerId, "");
    }

    @Override
    public void onTitleClick() {

    }
}
