/*
 * Click handler for one voice in a choice dialog: it passes the voice given at construction to the
 * controller's selectVoice, then closes the dialog.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.DialogInterface;

import com.melritix.engine.BaseSpeaker;

final class VoiceSelectClickListener implements DialogInterface.OnClickListener {
    private final BaseSpeaker voice;

    VoiceSelectClickListener(final TtsController controller, final BaseSpeaker voice) {
        this.controller = controller;
        this.voice = voice;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        controller.selectVoice(voice);
        dialog.dismiss();
    }

    final TtsController controller;
}
