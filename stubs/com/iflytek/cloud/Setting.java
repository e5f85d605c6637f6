/*
 * Stand-in for the iFlytek MSC speech SDK (a vendor SDK that no registry serves): speech synthesis is
 * a device and a service. It takes the text, reports begin, progress over the text's length, pause,
 * resume, completion and errors through the listeners it is given, and produces no sound.
 */
package com.iflytek.cloud;

import android.util.Log;

/** The SDK log settings. */
public class Setting {
	public enum LOG_LEVEL { all }

	static boolean logcat;

	public static void showLogcat(boolean show) {
		logcat = show;
	}

	/**
	 * No log file is written at path in this stub, unlike the iFlytek SDK, which saves its log
	 * there; only one logcat line is written, and only after showLogcat(true).
	 */
	public static void saveLogFile(LOG_LEVEL level, String path) {
		if (logcat) {
			Log.i("msc", "log level " + level + " to " + path);
		}
	}

	public static void checkNetwork(boolean check) {
	}
}
