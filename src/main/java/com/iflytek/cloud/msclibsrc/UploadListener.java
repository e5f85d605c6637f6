package com.iflytek.cloud.msclibsrc;

import com.iflytek.cloud.speech.SpeechError;

/** End of SpeechApiDemo's register and audio uploads, written into its input field. */
class UploadListener implements com.iflytek.cloud.speech.b {
	private final SpeechApiDemo demo;

	UploadListener(SpeechApiDemo d) {
		demo = d;
	}

	public void a(String contentId, SpeechError error) {
		demo.setInputText(error == null ? "upload success: " + contentId : error.toString());
	}
}
