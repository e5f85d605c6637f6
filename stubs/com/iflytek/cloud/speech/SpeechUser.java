/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

/** The account of the speech service, which is not reachable here: a login ends with an error. */
public class SpeechUser {
	public enum Login_State { Unlogin }

	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
		if (listener != null) {
			// The listener's onEnd runs before login returns, unlike the iFlytek SDK, which
			// answers only after its network request.
			listener.onEnd(new SpeechError(1, 10114, "speech account service unavailable"));
		}
	}

	/** No one is logged in, so there is nothing to log out of. */
	public boolean logout() {
		return false;
	}

	public Login_State getLoginState() {
		return Login_State.Unlogin;
	}
}
