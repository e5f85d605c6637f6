/*
 * When the sleep timer dialog closes and no timer is running, restores the panel's sleep timer
 * button to its default label. With a timer running, the button keeps the time text written by the
 * seek listeners.
 */
package com.baidu.shucheng91.preread.menu;

import android.content.DialogInterface;

import com.melmemex.zhuishu.R;

final class SleepDismissListener implements DialogInterface.OnDismissListener {
    final TtsPlayerPanel panel;
    SleepDismissListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (panel.ttsPlayer != null) {
            if (!panel.ttsPlayer.isSleepTimerRunning()) {
                panel.sleepTimerButton.setText(R.string.lite_sleep_timer);
            }
        }
    }
}
