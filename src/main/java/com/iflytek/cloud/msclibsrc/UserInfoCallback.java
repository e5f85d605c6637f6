/*
 * Collects the user information that SpeechApiDemo asked for. Each data chunk is decoded as UTF-8
 * and appended to the demo's input text, so chunks join in arrival order. An error at the end
 * replaces that text with the error.
 */
package com.iflytek.cloud.msclibsrc;

import android.os.Bundle;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;

/** The user information SpeechApiDemo asked for: each chunk appended to its input field as UTF-8. */
class UserInfoCallback implements SpeechListener {
	private final SpeechApiDemo demo;

	UserInfoCallback(SpeechApiDemo d) {
		demo = d;
	}

	public void onData(byte[] data) {
		try {
			demo.setInputText(demo.getInputText() + new String(data, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEnd(SpeechError error) {
		if (error != null) {
			demo.setInputText(error.toString());
		}
	}

	public void onEvent(int type, Bundle params) {
	}
}
