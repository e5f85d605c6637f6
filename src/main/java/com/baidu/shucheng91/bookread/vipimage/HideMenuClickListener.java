/*
 * On each click, resets the owning VipImage's menu state through its static helper, then hides
 * that activity's toolbar.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

/**
 * hide toolbar
 */
final class HideMenuClickListener implements View.OnClickListener {
    final VipImage owner;

    HideMenuClickListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void onClick(View paramView) {
        VipImage.resetMenuState(owner);
        owner.hideToolbar();
    }
}
