/*
 * Sends every log call, whatever its name, to write(). write() joins the non-Throwable parts with
 * spaces, appends the stack trace of a Throwable part, and prints the result under one tag at the
 * chosen Android priority. init() installs an uncaught-exception handler that logs and then hands
 * the crash to the handler that was there before. The instance carries no state; all members are
 * static.
 */
package com.nd.android.pandareaderlib.util;

import android.util.Log;

/**
 * The app's log. Its callers use many names for the same few levels; each name is a member, and
 * the names of one level share one body. A message is any object: a text, a value or a Throwable,
 * whose stack trace is logged.
 */
public class ErrorLogger {
	private static final String TAG = "pandareader";
	private static final ErrorLogger instance = new ErrorLogger();
	private static volatile boolean initialized;

	public static ErrorLogger getInstance() {
		return instance;
	}

	/** Starts the crash log: an uncaught exception is logged before the previous handler runs. */
	public static synchronized void init() {
		// The check runs under the class lock, so repeated or concurrent calls install only one
		// handler; a second install would wrap the first and log every crash twice.
		if (initialized) {
			return;
		}
		initialized = true;
		// Captured before replacement, so the earlier handler's crash handling still runs after
		// the log line.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// Logged at ERROR with the thread name first, so the line shows which thread
				// failed.
				write(Log.ERROR, "uncaught in " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}

	public static void debug(Object... parts) { write(Log.DEBUG, parts); }
	public static void logDebug(Object... parts) { write(Log.DEBUG, parts); }
	public static void printDebug(Object... parts) { write(Log.DEBUG, parts); }
	public static void debugError(Object... parts) { write(Log.DEBUG, parts); }
	public static void debugThrowable(Object... parts) { write(Log.DEBUG, parts); }
	public static void logDebugError(Object... parts) { write(Log.DEBUG, parts); }

	public static void trace(Object... parts) { write(Log.VERBOSE, parts); }
	public static void logTrace(Object... parts) { write(Log.VERBOSE, parts); }

	public static void info(Object... parts) { write(Log.INFO, parts); }
	public static void logInfo(Object... parts) { write(Log.INFO, parts); }
	public static void log(Object... parts) { write(Log.INFO, parts); }

	public static void warn(Object... parts) { write(Log.WARN, parts); }
	public static void warning(Object... parts) { write(Log.WARN, parts); }
	public static void logWarn(Object... parts) { write(Log.WARN, parts); }
	public static void logWarning(Object... parts) { write(Log.WARN, parts); }

	public static void e(Object... parts) { write(Log.ERROR, parts); }
	public static void error(Object... parts) { write(Log.ERROR, parts); }
	public static void errorMessage(Object... parts) { write(Log.ERROR, parts); }
	public static void logError(Object... parts) { write(Log.ERROR, parts); }
	public static void printError(Object... parts) { write(Log.ERROR, parts); }
	public static void printStackTrace(Object... parts) { write(Log.ERROR, parts); }
	public static void exception(Object... parts) { write(Log.ERROR, parts); }
	public static void logException(Object... parts) { write(Log.ERROR, parts); }
	public static void report(Object... parts) { write(Log.ERROR, parts); }
	public static void reportError(Object... parts) { write(Log.ERROR, parts); }

	private static void write(int priority, Object... parts) {
		StringBuilder text = new StringBuilder();
		Throwable thrown = null;
		// When several Throwables are passed, only the last one is kept. Example: debug("open",
		// path, e) logs "open" and the path separated by a space, then a newline and e's stack
		// trace.
		for (Object part : parts) {
			if (part instanceof Throwable) {
				thrown = (Throwable) part;
			} else {
				// A null part is appended as the text null.
				text.append(text.length() > 0 ? " " : "").append(part);
			}
		}
		if (thrown != null) {
			text.append(text.length() > 0 ? "\n" : "").append(Log.getStackTraceString(thrown));
		}
		// A call with no parts, or only empty strings, still leaves a visible line reading
		// "trace".
		Log.println(priority, TAG, text.length() > 0 ? text.toString() : "trace");
	}
}
