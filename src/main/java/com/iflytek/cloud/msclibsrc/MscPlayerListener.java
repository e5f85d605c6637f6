package com.iflytek.cloud.msclibsrc;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;

/** Player events of MscDemo, reported through its toast. */
class MscPlayerListener implements SynthesizerPlayerListener {
	private final MscDemo activity;

	MscPlayerListener(MscDemo a) {
		activity = a;
	}

	private void show(String text) {
		activity.toast.setText(text);
		activity.toast.show();
	}

	public void onBufferPercent(int percent, int beginPos, int endPos) {
	}

	public void onPlayBegin() {
		show("play begin");
	}

	public void onPlayPaused() {
		show("play paused");
	}

	public void onPlayResumed() {
		show("play resumed");
	}

	public void onPlayPercent(int percent, int beginPos, int endPos) {
	}

	public void onEnd(SpeechError error) {
		show(error == null ? "play over" : "error\uff1a" + error.getErrorCode() + "," + error.getErrorDesc());
	}
}
