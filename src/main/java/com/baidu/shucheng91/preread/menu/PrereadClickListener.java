/*
 * Dismisses the pre-read panel on any click; the panel attaches it to the space bar above its
 * menu.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

final class PrereadClickListener implements View.OnClickListener {
    final PrereadPanel panel;
    PrereadClickListener(PrereadPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onClick(View v) {
        panel.dismiss();
    }
}
