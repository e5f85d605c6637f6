/*
 * Maps the sleep timer seek bar to seconds by adding 60. Progress 0 means 60 seconds (00:01:00),
 * and the panel's maximum of 7140 means 7200 seconds (02:00:00).
 */
package com.baidu.shucheng91.preread.menu;

import android.widget.SeekBar;

final class SleepSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TtsPlayerPanel panel;
    SleepSeekListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        panel.sleepSeconds = seekBar.getProgress() + 60;
        String text = TtsPlayerPanel.formatTime(panel.sleepSeconds);
        panel.timerText.setText(text);
        if (panel.sleepTimerButton != null) {
            panel.sleepTimerButton.setText(text);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for setProgress calls made by SleepTimerListener, which is how the
        // countdown reaches the dialog text and the panel button.
        panel.sleepSeconds = progress + 60;
        String text = TtsPlayerPanel.formatTime(panel.sleepSeconds);
        panel.timerText.setText(text);
        if (null != panel.sleepTimerButton){
            panel.sleepTimerButton.setText(text);
        }
    }
}
