/*
 * Dialog button listener that cancels the dialog whichever button is pressed, which also runs the
 * dialog's cancel listener if one is set.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.DialogInterface;

final class FirstCancelListener implements DialogInterface.OnClickListener {
    final EffectActivity activity;

    FirstCancelListener(final EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        dialog.cancel();
    }
}
