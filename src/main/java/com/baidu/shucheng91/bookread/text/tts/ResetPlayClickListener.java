/*
 * Stores 0 for both play mode and player index, calls the controller's player callback through
 * onDownloadDone when one is set, then closes the dialog.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

final class ResetPlayClickListener implements DialogInterface.OnClickListener {
    ResetPlayClickListener(final TtsController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        TtsPreferences.setPlayMode(0);
        TtsPreferences.setPlayerIndex(0);
        if (controller.playerCallback != null) {
            controller.playerCallback.onDownloadDone();
        }
        dialog.dismiss();
    }

    final TtsController controller;
}
