/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.os.Bundle;

/** Results of a request to the speech service: data, events and the end (null error on success). */
public interface SpeechListener {
	void onData(byte[] data);

	void onEnd(SpeechError error);

	void onEvent(int type, Bundle params);
}
