/*
 * Holds one process-wide static value that stays null until some caller assigns it; nothing here
 * reads or writes it.
 */
package com.nd.android.pandareaderlib.util;

/** Values read once from the preferences and kept for the process. */
public final class InitCache {
	/** The product version stored at first start (pandareader_initial), or null until read. */
	public static String initial;

	private InitCache() {
	}
}
