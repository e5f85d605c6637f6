/*
 * Exit button listener that first calls loadAdjacentChapters on the activity and then finishes it.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 *
 * 退出按钮触发器
 */
final class ExitClickListener implements View.OnClickListener {

    final TextViewerActivity activity;

    ExitClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Called before finish, while the activity is still running.
        activity.loadAdjacentChapters();
        activity.finish();
    }

}
