/*
 * Handles the TTS panel's buttons and its sleep timer dialog button by view id. The tortoise and
 * rabit buttons step the speed by 10, switch_state_btn starts or cancels the sleep timer,
 * sleep_timer opens the dialog, and quit closes the panel and stops the player. It works directly
 * on the panel's package-private fields and its hideHandler.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.store.TypedRecordStore;
import com.fenlatra.lite.mission.MissionPopupManager;

final class SpeedClickListener implements View.OnClickListener {
    final TtsPlayerPanel panel;
    SpeedClickListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tortoise:
                 // Clamped at 0: progress 5 becomes 0 and progress 35 becomes 25. The clamped
                 // value is then read back from the bar and sent to the player.
                 int progress = panel.speedSeekBar.getProgress();
                 if (progress - 10 < 0) {
                     panel.speedSeekBar.setProgress(0);
                 } else {
                     panel.speedSeekBar.setProgress(progress - 10);
                 }

                 if (panel.ttsPlayer != null) {
                     panel.ttsPlayer.setSpeed(panel.speedSeekBar.getProgress());
                 }

                 if (panel.speedPop != null && panel.speedText != null) {
                     panel.speedPop.setVisibility(View.VISIBLE);
                     panel.speedText.setText(panel.speedSeekBar.getProgress() + "%");
                 }

                 // Removing before sending restarts the two-second hide delay on every tap, so the
                 // popup stays up while taps continue.
                 panel.hideHandler.removeMessages(0);
                 panel.hideHandler.sendEmptyMessageDelayed(0, 2000);
                 break;
            case R.id.rabit:
                 int progress0 = panel.speedSeekBar.getProgress();
                 int max = panel.speedSeekBar.getMax();

                 // Clamped at the bar's maximum: with a maximum of 100, progress 95 becomes 100.
                 if (progress0 + 10 > max) {
                     panel.speedSeekBar.setProgress(max);
                 } else {
                     panel.speedSeekBar.setProgress(progress0 + 10);
                 }

                 if (panel.ttsPlayer != null) {
                     panel.ttsPlayer.setSpeed(panel.speedSeekBar.getProgress());

                 }

                 if (panel.speedPop != null && panel.speedText != null) {
                     panel.speedPop.setVisibility(View.VISIBLE);
                     panel.speedText.setText(panel.speedSeekBar.getProgress() + "%");
                 }
                 panel.hideHandler.removeMessages(0);
                 panel.hideHandler.sendEmptyMessageDelayed(0, 2000);
                 break;
            case R.id.switch_state_btn:
                if (panel.ttsPlayer != null) {
                    // Toggles the timer. The callback object is created once and reused, and the
                    // timer length comes from sleepSeconds as the dialog's seek bar last set it.
                    if (!panel.ttsPlayer.isSleepTimerRunning()) {
                        if (panel.sleepCallback == null) panel.sleepCallback = new SleepTimerListener(panel);
                        panel.ttsPlayer.startSleepTimer((long) panel.sleepSeconds);
                        panel.ttsPlayer.setPlaybackCallback(panel.sleepCallback);
                    } else {
                        panel.ttsPlayer.cancelSleepTimer();
                    }
                    // This relies on the dialog views, which exist because this button is wired
                    // only inside showSleepTimerDialog.
                    panel.updateSleepButton();
                }

                if (panel.sleepDialog != null) {
                    panel.sleepDialog.dismiss();
                }

                // Closing the panel runs its own mission check for 10004 before this one for
                // 10005.
                panel.dismiss();
                TypedRecordStore store = TypedRecordStore.getInstance();
                if (store.getValue(10005, RecordCacheOps.getToken()) > 0) {
                    MissionPopupManager.fetchMission(panel.getActivity(), 10005, RecordCacheOps.getName());
                }
                break;
            case R.id.sleep_timer:
                panel.showSleepTimerDialog();
                break;
            case R.id.quit:
                panel.dismiss();
                // The stop runs from a posted task instead of inline, after the dismiss call has
                // returned.
                panel.postDelayed(new QuitRunnable(this), 0L);
                break;
        }
    }
}
