/*
 * Timer task that calls enableLongPress on the activity's textDraw when it fires, provided
 * textDraw exists.
 */
package com.melmemex.shucheng.bookread.text;

import java.util.TimerTask;

/**
 *
 * text.TextViewerActivity定时任务，触发TextDraw重新启用长按
 */
final class RefreshTask extends TimerTask {

    final TextViewerActivity activity;

    RefreshTask(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs on the Timer's own thread, not on the UI thread.
        if (activity.textDraw != null)
            activity.textDraw.enableLongPress();
    }

}
