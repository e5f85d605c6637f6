package com.iflytek.cloud.msclibsrc;

import android.os.Bundle;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;

/** Result of SpeechApiDemo's login, written into its input field. */
class LoginCallback implements SpeechListener {
	private final SpeechApiDemo demo;

	LoginCallback(SpeechApiDemo d) {
		demo = d;
	}

	public void onData(byte[] data) {
	}

	public void onEnd(SpeechError error) {
		demo.setInputText(error == null ? "login success" : error.toString());
	}

	public void onEvent(int type, Bundle params) {
	}
}
