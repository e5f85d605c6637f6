/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

/** The account and upload service, which is not reachable here: each request ends with an error. */
public class c {
	public static c a(Context context, String params) {
		return new c();
	}

	/**
	 * In this stub, every request hands its listener the error before the call returns, unlike the
	 * iFlytek SDK, which answers only after a network request.
	 */
	public void a(Context context, SpeechListener listener, String type) {
		if (listener != null) {
			listener.onEnd(unavailable());
		}
	}

	public void a(byte[] data, String params, b listener) {
		if (listener != null) {
			listener.a(null, unavailable());
		}
	}

	public void b(String text, String params, b listener) {
		if (listener != null) {
			listener.a(null, unavailable());
		}
	}

	public void e() {
	}

	private static SpeechError unavailable() {
		return new SpeechError(1, 10114, "speech service unavailable");
	}
}
