/*
 * Reacts to a dialog being dismissed by refreshing the activity's follow fragment, when one
 * exists, and then reloading the system environment.
 */
package com.fenlatra.lite.ui.main;

import com.fenlatra.lite.app.SuperDialogFragment;

final class DialogActionListener
        implements SuperDialogFragment.DialogListener {
    final MainActivity activity;

    DialogActionListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public final void onDialogDismissed() {
        // The follow fragment is skipped while null, but loadSysEnv runs either way.
        if (this.activity.followFragment != null) {
            this.activity.followFragment.refresh();
        }
        this.activity.loadSysEnv();
    }
}
