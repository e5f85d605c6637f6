/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

/** Semantic search on the speech service, which is not reachable here: it ends with an error. */
public class SpeechSearcher {
	public void searchText(Context context, SpeechListener listener, String params, String text) {
		if (listener != null) {
			// The listener's onEnd runs before searchText returns, unlike the iFlytek SDK, which
			// answers only after its network request.
			listener.onEnd(new SpeechError(1, 10114, "speech search service unavailable"));
		}
	}
}
