/*
 * When run, turns a tab position into a numeric code and passes that code, with the activity, to a
 * single external call.
 */
package com.fenlatra.lite.ui.main;

final class MainTabRunnable
        implements Runnable {
    final MainActivity activity;
    private final boolean enabled;
    private final int tabIndex;

    MainTabRunnable(MainActivity paramMainActivity, int paramInt) {
        this.activity = paramMainActivity;
        tabIndex = paramInt;
        enabled = true;
    }

    @Override
    public final void run() {
        int i = 0;
        // Positions 0, 1 and 2 map to 10001, 10002 and 10003; any other position leaves the code
        // at 0.
        switch (tabIndex) {
            case 0:
                i = 10001;
                break;
            case 1:
                i = 10002;
                break;
            case 2:
                i = 10003;
                break;
            default:
                break;
        }
        com.c.a.a_2.a(activity, i, enabled ? "" : "");
    }
}
