/*
 * Keeps one static Context for library code that has none of its own. init() stores the
 * application context when one is available, so an Activity passed in is not held for the life of
 * the process. getContext() returns null until init() has run.
 */
package com.nd.android.pandareaderlib.util;

import android.content.Context;

/** The application context that the reading library's classes use. */
public final class LibContext {
	private static Context context;

	private LibContext() {
	}

	public static void init(Context appContext) {
		context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
	}

	public static Context getContext() {
		return context;
	}
}
