/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

/** The account of the speech service: a login is kept on the device only. */
public class SpeechUser {
	public enum Login_State { Unlogin, Logined }

	private static final SpeechUser user = new SpeechUser();
	private Login_State state = Login_State.Unlogin;

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
		state = Login_State.Logined;
		if (listener != null) {
			listener.onEnd(null);
		}
	}

	public boolean logout() {
		boolean wasLoggedIn = state == Login_State.Logined;
		state = Login_State.Unlogin;
		return wasLoggedIn;
	}

	public Login_State getLoginState() {
		return state;
	}
}
