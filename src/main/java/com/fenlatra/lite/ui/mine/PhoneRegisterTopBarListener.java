/*
 * Handles top bar events for PhoneRegisterStep2Activity: the back button opens the same leave-page
 * confirmation as the hardware back key, and view, right-button and menu clicks are ignored.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar.TopBarCallback;

final class PhoneRegisterTopBarListener implements TopBarCallback {

    final PhoneRegisterStep2Activity activity;

    PhoneRegisterTopBarListener(PhoneRegisterStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onViewClick(View view) {}

    @Override
    public final void onBackClick() {
        activity.showLastStepDialog();
    }

    @Override
    public final void onRightClick() {}

    @Override
    public final void onMenuClick(TopMenuItem item) {}

}
