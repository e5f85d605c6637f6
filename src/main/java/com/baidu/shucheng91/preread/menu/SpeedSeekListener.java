/*
 * Applies the speed seek bar to the player only when a drag ends, and shows a percentage popup
 * while the user drags.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;
import android.widget.SeekBar;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TtsPlayerPanel panel;
    SpeedSeekListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (panel.ttsPlayer != null) {
            panel.ttsPlayer.setSpeed(seekBar.getProgress());
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as those from the tortoise and rabit buttons, are ignored
        // here, because those buttons show their own popup.
        if (!fromUser) return;
        if (panel.speedPop != null && panel.speedText != null) {
            panel.speedPop.setVisibility(View.VISIBLE);
            panel.speedText.setText(panel.speedSeekBar.getProgress() + "%");
        }

        // Restarts the two-second delay after which HideHandler hides the popup.
        panel.hideHandler.removeMessages(0);
        panel.hideHandler.sendEmptyMessageDelayed(0, 2000);
    }
}
