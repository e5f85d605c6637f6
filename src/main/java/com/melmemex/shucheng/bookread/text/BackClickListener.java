/*
 * Handles the reader's back button. It first stops the read-aloud controller if one is active,
 * then closes the activity. It finishes at once for ndb1Online books, online-read mode, and chm,
 * epub and ndz files, releasing NDZContents first for ndz. A true "ro" intent extra also finishes
 * directly. Any other case records one of two statistics codes, chosen by whether currentFile and
 * prevFile are the same reference, and then finishes.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;
import android.view.View;

import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.common.statistics.ActionStatistics;

/**
 * 后退点击监听.
 * <p>
 * 当发生后退时触发
 * </P>
 * 
 */
final class BackClickListener implements View.OnClickListener {

    // 文本视图
    final TextViewerActivity activity;

    /**
     * 构建一个后退点击监听.
     * <p>
     * 当发生后退时触发
     * </p> 
     * 
     * @param activity 当前文本视图
     */
    BackClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Read-aloud stops on leaving, as the player panel's quit stops it.
        if (activity.ttsController != null && activity.ttsController.isActive()) {
            activity.ttsController.stop();
        }

        if (activity.ndb1Online) {
            activity.finish();
            return;
        }
        if (activity.isOnlineReadMode()) {
            activity.finish();
            return;
        } else if (activity.isFileType(".chm")) {
            activity.finish();
            return;
        } else if (activity.isFileType(".epub")) {
            activity.finish();
            return;
        } else if (activity.isFileType(".ndz")) {
            // Only the ndz path releases NDZContents, and it does so before finish.
            NDZContents.release();
            activity.finish();
            return;
        }

        Intent intent = activity.getIntent();

        boolean ro = intent.getBooleanExtra("ro", false);
        if (ro) {
            activity.finish();
            return;
        }

        // This is a reference comparison with ==, so two equal but distinct file objects take the
        // 41 branch.
        if (activity.currentFile == activity.prevFile) {
            ActionStatistics.record(39);
        } else {
            ActionStatistics.record(41);
        }

        activity.finish();
    }

}
