/*
 * Speaks the pager's text with the locally installed speech service. The first start only creates
 * the SpeechSynthesizer and announces onStart. Speaking begins when SpeechInitListener receives a
 * successful init and calls speakText; later starts call speakText directly. Synthesizer events
 * reach the shared listener through SynthesizerEvents.
 */
package com.melritix.engine;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.melmemex.zhuishu.R;

public final class LocalSpeaker extends BaseSpeaker {
	private SpeechUtility utility;
	SpeechSynthesizer synthesizer;
	private InitListener initListener = new SpeechInitListener(this);
	private SynthesizerListener synthListener = new SynthesizerEvents(this);

	public LocalSpeaker(Context context) {
		super(context);
		utility = SpeechUtility.getUtility(context);
		utility.setAppid("YOUR_APP_ID");
	}

	@Override
	public final void destroy() {
		if (synthesizer != null) {
			synthesizer.destory();
		}
	}

	@Override
	public final boolean isAvailable() {
		// Available only when the speech service package is installed, which isInstalled checks
		// through the package manager.
		return isInstalled("com.iflytek.speechcloud");
	}

	@Override
	public final void start() {
		if (synthesizer == null) {
			notifyStart();
			synthesizer = new SpeechSynthesizer(getContext(), initListener);
		} else {
			speakText();
		}
	}

	void speakText() {
		if (synthesizer != null) {
			state = 1;
			synthesizer.setParameter("engine_type", "local");
			synthesizer.setParameter("voice_name", "xiaoyan");
			synthesizer.setParameter("speed", String.valueOf(getSpeed()));
			synthesizer.setParameter("pitch", "50");
			int result = synthesizer.startSpeaking(pager.text.toString(), synthListener);
			// A non-zero result is a failure: after a toast the synthesizer is destroyed and
			// nulled, so the next start builds a new one and waits for init again; then code 770
			// is reported.
			if (result != 0) {
				Toast.makeText(getContext(), R.string.tts_speech_error, Toast.LENGTH_SHORT).show();
				if (synthesizer != null) {
					synthesizer.destory();
					synthesizer = null;
				}
				notifyProgress(770);
			}
		}
	}

	@Override
	public final void pause() {
		state = 2;
		if (synthesizer != null)
			synthesizer.pauseSpeaking(synthListener);
	}

	@Override
	public final void resume() {
		state = 1;
		if (synthesizer != null)
			synthesizer.resumeSpeaking(synthListener);
	}

	@Override
	public final void stop() {
		state = 0;
		if (pager != null)
			pager.clear();
		if (synthesizer != null)
			synthesizer.stopSpeaking(synthListener);
	}
}
