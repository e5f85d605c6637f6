/*
 * Sleep-timer countdown that ticks once a second. Each tick stores the remaining whole seconds in
 * the controller and reports them; for example, 59999 ms left gives 59. When the countdown ends,
 * it stops playback, cancels the timer and signals onFinished.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.os.CountDownTimer;

final class SleepTimer extends CountDownTimer {
    SleepTimer(final TtsController controller, final long millis) {
        super(millis, 1000L);
        this.controller = controller;
    }

    @Override
    public final void onFinish() {
        controller.stop();
        controller.cancelSleepTimer();
        if (controller.playbackCallback != null) {
            controller.playbackCallback.onFinished();
        }
    }

    @Override
    public final void onTick(final long millis) {
        controller.remainingTime = (int) (millis / 1000L);
        if (controller.playbackCallback != null) {
            controller.playbackCallback.onProgress(controller.remainingTime);
        }
    }

    final TtsController controller;
}
