package com.baidu.shucheng91;

final class ActivityIntRunnable implements Runnable {
    final BaseActivity activity;
    private final int flag;

    ActivityIntRunnable(BaseActivity activity) {
        this.activity = activity;
        // Always 0: each run shows wait dialog 0 unless a dialog already shows.
        flag = 0;
    }

    @Override
    public final void run() {
        activity.showDialogIfAbsent(flag);
    }
}
