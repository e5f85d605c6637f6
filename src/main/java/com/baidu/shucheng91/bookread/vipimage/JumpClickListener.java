/*
 * Click listener for the jump buttons: it closes the menu bar and the menu panel, then forwards
 * the tap by clicking one of the menu items.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

import com.melmemex.zhuishu.R;

/**
 * 跳转章节的监听实现
 */
final class JumpClickListener implements View.OnClickListener {
    final VipImage owner;

    JumpClickListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void onClick(View paramView) {
        owner.hideMenuBar();
        owner.hideMenuPanel();
        // The jumpi_end button clicks vip_menu_item_3; any other view clicks vip_menu_item_2.
        if (paramView.getId() == R.id.jumpi_end) {
            owner.findViewById(R.id.vip_menu_item_3).performClick();
            return;
        }
        owner.findViewById(R.id.vip_menu_item_2).performClick();
    }
}
