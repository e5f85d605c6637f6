/*
 * Click listener that hides the toolbar, marks the menu as requested and asks VipImage to redraw
 * its menu, so updateMenu sees menuRequested as true.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

/**
 * 显示菜单
 */
final class ShowMenuClickListener implements View.OnClickListener {
    final VipImage owner;

    ShowMenuClickListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void onClick(View view) {
        owner.hideToolbar();
        owner.menuRequested = true;
        owner.updateMenu();
    }
}
