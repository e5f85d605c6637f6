/*
 * Click listener that dismisses the owning MenuFragment; MenuFragment sets it on its whole content
 * view.
 */
package com.fenlatra.lite.ui.menu;

import android.view.View;

final class MenuDismissListener implements View.OnClickListener {

    final MenuFragment fragment;

    MenuDismissListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
