/*
 * Top-bar callback for the first phone registration screen in which only the left button acts,
 * routing it to the activity's onBackAction. Every other callback is a no-op.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

final class PhoneRegisterStep1ActionListener implements TopBar.TopBarCallback {
    final PhoneRegisterStep1Activity activity;

    PhoneRegisterStep1ActionListener(PhoneRegisterStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        activity.onBackAction();
    }

    @Override
    public void onMenuItemClick(TopMenuItem item) {
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onCustomViewClick(View v) {
    }
}
