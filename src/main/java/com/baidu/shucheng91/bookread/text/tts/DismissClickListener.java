/*
 * Negative button of the play-mode dialog; it only closes the dialog, since playback was already
 * stopped when the dialog was shown.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final TtsSpeechListener owner;

    DismissClickListener(TtsSpeechListener listener) {
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
