/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The recognizer. There is no microphone or recognition service here: listening reports that
 * recording began and ended, then ends with a "no speech" error.
 */
public class l {
	private static l instance;
	private m listener;
	private boolean listening;

	public static l a(Context context, String params) {
		return b();
	}

	/** The recognizer, made when there is none. */
	public static synchronized l b() {
		if (instance == null) {
			instance = new l();
		}
		return instance;
	}

	/** False while listening; else forgets the recognizer. */
	public boolean Destory() {
		if (listening) {
			return false;
		}
		synchronized (l.class) {
			instance = null;
		}
		return true;
	}

	public void a(m listener, String engine, String params, String grammar) {
		listen(listener);
	}

	public void a(m listener, ConcurrentLinkedQueue<byte[]> audio, String engine, String params, String grammar) {
		listen(listener);
	}

	/** Stops recording; the end follows. */
	public void e() {
		finish(new SpeechError(2, 10118, "no speech recognized"));
	}

	public void cancel() {
		if (listening) {
			listening = false;
			if (listener != null) {
				listener.c();
			}
		}
	}

	private void listen(m listener) {
		this.listener = listener;
		listening = true;
		if (listener != null) {
			listener.a();
			listener.a(0);
		}
		// The whole session ends inside this call, before the caller gets control back, unlike the
		// iFlytek SDK, whose recognizer reports over the time it records; a later e() or cancel()
		// does nothing, since listening is already false.
		e();
	}

	private void finish(SpeechError error) {
		if (!listening) {
			return;
		}
		listening = false;
		if (listener != null) {
			listener.b();
			listener.a(new ArrayList<RecognizerResult>(), true);
			listener.a(error);
		}
	}
}
