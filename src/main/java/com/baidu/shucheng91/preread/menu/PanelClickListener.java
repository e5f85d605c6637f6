/*
 * Dismisses the TTS player panel on any click; the panel attaches it to its space bar.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
    final TtsPlayerPanel panel;
    PanelClickListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onClick(View v) {
        panel.dismiss();
    }
}
