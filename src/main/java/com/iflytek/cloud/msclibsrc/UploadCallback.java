package com.iflytek.cloud.msclibsrc;

import com.iflytek.cloud.speech.SpeechError;

/** End of the key-list upload from SpeechApiDemo's upload dialog, shown in its toast. */
class UploadCallback implements com.iflytek.cloud.speech.b {
	private final SpeechApiDemo demo;

	UploadCallback(SpeechApiDemo d) {
		demo = d;
	}

	public void a(String contentId, SpeechError error) {
		demo.toast.setText(error == null ? "upload keys success: " + contentId : error.toString());
		demo.toast.show();
	}
}
