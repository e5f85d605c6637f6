/*
 * Relays a speech synthesizer's playback events to SpeechApiDemo as a status line written with
 * setInputText. Begin, pause, resume and end each replace the field's text, while buffer and play
 * progress are ignored.
 */
package com.iflytek.cloud.msclibsrc;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;

/** Player events of SpeechApiDemo, written into its input field. */
class PlayerCallback implements SynthesizerPlayerListener {
	private final SpeechApiDemo demo;

	PlayerCallback(SpeechApiDemo d) {
		demo = d;
	}

	public void onBufferPercent(int percent, int beginPos, int endPos) {
	}

	public void onPlayBegin() {
		demo.setInputText("play begin");
	}

	public void onPlayPaused() {
		demo.setInputText("play paused");
	}

	public void onPlayResumed() {
		demo.setInputText("play resumed");
	}

	public void onPlayPercent(int percent, int beginPos, int endPos) {
	}

	public void onEnd(SpeechError error) {
		// A null error means playback ran to its end and shows "play over"; otherwise the error's
		// own text replaces it.
		demo.setInputText(error == null ? "play over" : error.toString());
	}
}
