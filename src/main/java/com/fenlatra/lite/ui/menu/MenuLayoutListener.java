/*
 * Caps the menu window's height once the menu content has been laid out.
 */
package com.fenlatra.lite.ui.menu;

import android.app.Dialog;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

final class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MenuFragment fragment;

    MenuLayoutListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (fragment.contentView == null) return;
        // The listener is removed first, so later layout passes do not resize the window again.
        fragment.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Dialog dialog = fragment.getDialog();
        if (dialog == null) return;
        int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The height is the smaller of half the screen and the content's measured height; for
        // example, a 1920 px screen with 1200 px of content gives 960.
        lp.height = Math.min(screenHeight / 2, fragment.contentView.getMeasuredHeight());
        window.setAttributes(lp);
    }
}
