/*
 * Passes only the screen-off broadcast on to the activity it was built with, as
 * restorePreferences(true); a null intent or any other action is ignored.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the screen goes off, flags that the next start of the reader is to reopen the page saved
 * in the reading history (the process may be ended while the screen is off).
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final PdfViewActivity activity;

    ScreenOffReceiver(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            activity.restorePreferences(true);
        }
    }
}
