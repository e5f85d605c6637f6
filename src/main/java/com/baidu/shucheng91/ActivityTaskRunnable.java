/*
 * Runnable whose only work is to dismiss the activity's dialog when it is posted and run.
 */
package com.baidu.shucheng91;

final class ActivityTaskRunnable implements Runnable {
    final BaseActivity activity;

    ActivityTaskRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissDialog();
    }
}
