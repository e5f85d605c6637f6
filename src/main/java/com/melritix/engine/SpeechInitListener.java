/*
 * Receives the result of creating the local synthesizer: onStop closes the onStart that
 * LocalSpeaker.start sent, then error 0 starts speaking.
 */
package com.melritix.engine;

import android.widget.Toast;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.melmemex.zhuishu.R;

final class SpeechInitListener implements InitListener {
	final LocalSpeaker owner;

	SpeechInitListener(LocalSpeaker owner) {
		this.owner = owner;
	}

	@Override
	public final void onInit(ISpeechModule module, int error) {
		owner.notifyStop();
		if (error == 0) {
			owner.speakText();
		} else {
			if (error == 21001) {
				if (owner.token != null)
					;
			} else {
				// Any error other than 0 and 21001 gets the same teardown as a failed
				// startSpeaking, so the next start re-creates the synthesizer.
				Toast.makeText(owner.getContext(), R.string.tts_speech_error, Toast.LENGTH_SHORT).show();
				if (owner.synthesizer != null) {
					owner.synthesizer.destory();
					owner.synthesizer = null;
				}
				owner.notifyProgress(770);
			}
		}
	}
}
