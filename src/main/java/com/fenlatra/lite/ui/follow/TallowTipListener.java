/*
 * Dismisses the dialog whose button was pressed, and does nothing more; NoticeClickListener uses
 * it for the OK button of its notice dialog.
 */
package com.fenlatra.lite.ui.follow;

import android.content.DialogInterface;

/**
 * "Got it" button of the tallow-area tip.
 */
final class TallowTipListener implements DialogInterface.OnClickListener {
    final FollowFragment fragment;

    TallowTipListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null dialog is simply ignored.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
