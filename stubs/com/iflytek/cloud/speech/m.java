/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import java.util.ArrayList;

/** Events of the recognizer l: results, volume, recording begun and ended, end, cancel. */
public interface m {
	void a(ArrayList<RecognizerResult> results, boolean isLast);

	void a(int volume);

	void a();

	void b();

	void a(SpeechError error);

	void c();
}
