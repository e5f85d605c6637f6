/*
 * Handles top bar events for the password screen: only the back button acts, leaving through
 * exitPage with no confirmation, while view, right-button and menu clicks do nothing.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar.TopBarCallback;

final class SetPasswordTopBarListener implements TopBarCallback {

    final SetPasswordActivity activity;

    SetPasswordTopBarListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onViewClick(View view) {}

    @Override
    public final void onBackClick() {
        activity.exitPage();
    }

    @Override
    public final void onRightClick() {}

    @Override
    public final void onMenuClick(TopMenuItem item) {}

}
