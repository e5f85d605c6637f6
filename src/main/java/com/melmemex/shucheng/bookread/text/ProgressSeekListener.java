/*
 * Seek bar listener that treats progress as a percentage. While the user drags, it shows the hint
 * and updates the activity's seek preview; on release, it seeks the panel to that fraction and
 * hides the hint two seconds later.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;
import android.widget.SeekBar;

/**
 *
 * text.TextViewerActivity拖动进度条打开章节用的监听器
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TextViewerActivity activity;

    ProgressSeekListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Progress 37 becomes about 0.37; the multiplication is done in float and then widened to
        // double.
        double v = seekBar.getProgress() * 0.01f;

        activity.panelListener.seekTo((float) v);
        activity.runDelayed(new ProgressHideRunnable(this), 2000);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // 这里什么都不用
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The hint is shown only for user drags, but the preview below is updated for programmatic
        // changes too.
        if (fromUser && activity.progressHint != null)
            activity.progressHint.setVisibility(View.VISIBLE);

        // Divides by 100.0 in double, so the preview fraction can differ slightly from the float
        // value used on release.
        activity.updateSeekProgress(progress / 100.0);

    }

}
