/*
 * Turns a tab pick in MenuFragment into a menu selection: it closes the menu and passes the tab's
 * position to the menu listener.
 */
package com.fenlatra.lite.ui.menu;

import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;

final class MenuTabListener implements TabSelectionListener {

    final MenuFragment fragment;

    MenuTabListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabReselected(Tab tab, boolean manual) {

    }

    @Override
    public final void onTabSelected(Tab tab, boolean manual) {
        // Selections with manual false are ignored, so only selections flagged manual close the
        // menu and notify the listener.
        if (!manual) return;
        fragment.dismiss();
        int index = tab.getPosition();
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(index);
        }
    }

    @Override
    public final void onTabUnselected(Tab tab) {

    }
}
