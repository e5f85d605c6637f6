/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Speaks a text, in steps of a few characters: it buffers, begins, reports the spoken range as a
 * percent of the text and ends. The pace follows the speed (0..100). Nothing is heard.
 */
public class SynthesizerPlayer {
	public enum PLAY_STATE { IDLE, BUFFERING, PLAYING, PAUSED }

	private static final int STEP_CHARS = 8;
	private static SynthesizerPlayer current;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};
	private PLAY_STATE state = PLAY_STATE.IDLE;
	private String text = "";
	private int position;
	private int speed = 50;
	private SynthesizerPlayerListener listener;

	public static synchronized SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		current = new SynthesizerPlayer();
		return current;
	}

	/** The last player made, or a new one when there is none. */
	public static synchronized SynthesizerPlayer getSynthesizerPlayer() {
		if (current == null) {
			current = new SynthesizerPlayer();
		}
		return current;
	}

	public void setSpeed(int speed) {
		this.speed = Math.max(0, Math.min(100, speed));
	}

	/** Nothing is heard, so the volume changes nothing. */
	public void setVolume(int volume) {
	}

	/** There is one silent voice, whatever the name. */
	public void setVoiceName(String voiceName) {
	}

	public PLAY_STATE getState() {
		return state;
	}

	/** Starts speaking text; an empty text ends at once with an error. */
	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		handler.removeCallbacks(step);
		this.listener = listener;
		if (text == null || text.length() == 0) {
			state = PLAY_STATE.IDLE;
			if (listener != null) {
				listener.onEnd(new SpeechError(4, 20009, "no text to speak"));
			}
			return;
		}
		this.text = text;
		position = 0;
		state = PLAY_STATE.BUFFERING;
		if (listener != null) {
			// In this stub, buffering is reported as 100 percent at once, unlike the iFlytek SDK,
			// whose buffer percent grows as the synthesized audio arrives.
			listener.onBufferPercent(100, 0, text.length());
		}
		state = PLAY_STATE.PLAYING;
		if (listener != null) {
			listener.onPlayBegin();
		}
		handler.postDelayed(step, delay());
	}

	public void pause() {
		if (state == PLAY_STATE.PLAYING || state == PLAY_STATE.BUFFERING) {
			handler.removeCallbacks(step);
			state = PLAY_STATE.PAUSED;
			if (listener != null) {
				listener.onPlayPaused();
			}
		}
	}

	public void resume() {
		if (state == PLAY_STATE.PAUSED) {
			state = PLAY_STATE.PLAYING;
			if (listener != null) {
				listener.onPlayResumed();
			}
			handler.postDelayed(step, delay());
		}
	}

	/** Stops without an end event. */
	public void cancel() {
		handler.removeCallbacks(step);
		state = PLAY_STATE.IDLE;
	}

	public void Destory() {
		cancel();
		listener = null;
	}

	/**
	 * Progress runs on a fixed timer, unlike the iFlytek SDK, where it follows the audio: 400 −
	 * 3·speed ms per 8 characters, so 250 ms at the default speed 50 and 100 ms at speed 100.
	 */
	private long delay() {
		return 400L - 3L * speed;
	}

	private void advance() {
		if (state != PLAY_STATE.PLAYING) {
			return;
		}
		int begin = position;
		position = Math.min(text.length(), position + STEP_CHARS);
		if (listener != null) {
			listener.onPlayPercent(100 * position / text.length(), begin, position);
		}
		if (position >= text.length()) {
			state = PLAY_STATE.IDLE;
			if (listener != null) {
				listener.onEnd(null);
			}
		} else {
			handler.postDelayed(step, delay());
		}
	}
}
