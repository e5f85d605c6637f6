/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;

import java.util.HashMap;

/** The local synthesizer of the speech service: speaks through a SynthesizerPlayer. */
public class SpeechSynthesizer implements ISpeechModule {
	private final SynthesizerPlayer player;
	private final HashMap<String, String> params = new HashMap<String, String>();

	public SpeechSynthesizer(Context context, final InitListener listener) {
		player = SynthesizerPlayer.createSynthesizerPlayer(context, null);
		// Always reports code 0 after the constructor returns, where the SDK can report an init
		// failure.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInit(SpeechSynthesizer.this, 0);
				}
			}
		});
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		if (text == null || text.length() == 0) {
			return 20009;
		}
		// Only speed is read, 50 when unset; other stored parameters have no effect, whereas the
		// SDK applies them to the engine.
		String speed = params.get("speed");
		player.setSpeed(speed == null ? 50 : Integer.parseInt(speed));
		player.playText(text, null, new SynthesizerPlayerListener() {
			public void onBufferPercent(int percent, int beginPos, int endPos) {
				listener.onBufferProgress(percent);
			}

			public void onPlayBegin() {
				listener.onSpeakBegin();
			}

			public void onPlayPaused() {
				listener.onSpeakPaused();
			}

			public void onPlayResumed() {
				listener.onSpeakResumed();
			}

			public void onPlayPercent(int percent, int beginPos, int endPos) {
				listener.onSpeakProgress(percent);
			}

			public void onEnd(SpeechError error) {
				listener.onCompleted(error == null ? 0 : error.getErrorCode());
			}
		});
		return 0;
	}

	public int pauseSpeaking(SynthesizerListener listener) {
		player.pause();
		return 0;
	}

	public int resumeSpeaking(SynthesizerListener listener) {
		player.resume();
		return 0;
	}

	public int stopSpeaking(SynthesizerListener listener) {
		player.cancel();
		return 0;
	}

	public boolean destory() {
		player.Destory();
		return true;
	}
}
