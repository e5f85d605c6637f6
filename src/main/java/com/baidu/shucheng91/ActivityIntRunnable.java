package com.baidu.shucheng91;

final class ActivityIntRunnable implements Runnable {
    final BaseActivity activity;
    private final int flag;

    ActivityIntRunnable(BaseActivity activity) {
        this.activity = activity;
        // Always 0, so each run calls applyOrientation(0).
        flag = 0;
    }

    @Override
    public final void run() {
        activity.applyOrientation(flag);
    }
}
