/*
 * Receives sleep-timer ticks from the player and mirrors the remaining time into the dialog.
 */
package com.baidu.shucheng91.preread.menu;

import com.baidu.shucheng91.bookread.text.tts.TtsController;

final class SleepTimerListener implements TtsController.PlaybackCallback {
    final TtsPlayerPanel panel;
    SleepTimerListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onProgress(int millis) {
        if (panel.timerSeekBar != null) {
            // Values above 60 go through the seek bar, whose listener adds the 60 back: 300 sets
            // progress 240. The bar cannot represent 60 or below, so the text is then set directly
            // from the value.
            if (millis > 60) {
                panel.timerSeekBar.setProgress(millis - 60);
            } else {
                panel.sleepSeconds = millis - 60 + 60;
                String text = TtsPlayerPanel.formatTime(panel.sleepSeconds);
                panel.timerText.setText(text);
                if (panel.sleepTimerButton != null) {
                    panel.sleepTimerButton.setText(text);
                }
            }
        }
    }

    @Override
    public final void onFinished() {
        if (panel.timerSeekBar != null) {
            // Through SleepSeekListener, progress 0 reads back as 60 seconds.
            panel.timerSeekBar.setProgress(0);
        }
    }
}
