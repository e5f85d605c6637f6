/*
 * Positive button of the error dialog: closes it, stores play mode 1 and player index 0, then has
 * the controller reselect its engine and restart with togglePlayback(true).
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

final class ReadLocalClickListener implements DialogInterface.OnClickListener {
    final TtsSpeechListener owner;

    ReadLocalClickListener(TtsSpeechListener listener) {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TtsPreferences.setPlayMode(1);
        TtsPreferences.setPlayerIndex(0);
        owner.controller.selectEngine();
        owner.controller.togglePlayback(true);
    }
}
