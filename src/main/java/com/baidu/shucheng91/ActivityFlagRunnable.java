/*
 * Runnable that, when run, calls the activity's applyFlagAndCode with the flag fixed at true and
 * the code fixed at 0.
 */
package com.baidu.shucheng91;

final class ActivityFlagRunnable implements Runnable {
    final BaseActivity activity;
    private final boolean autoStart;
    private final int code;

    ActivityFlagRunnable(BaseActivity activity) {
        this.activity = activity;
        autoStart = true;
        code = 0;
    }

    @Override
    public final void run() {
        activity.applyFlagAndCode(autoStart, code);
    }
}
