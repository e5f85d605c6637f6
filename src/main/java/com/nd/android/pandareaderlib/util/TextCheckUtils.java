/*
 * Tests any CharSequence for null or blank by converting it to a String and trimming it; isValid()
 * is exactly the negation of isEmpty().
 */
package com.nd.android.pandareaderlib.util;

/** Checks on texts. */
public final class TextCheckUtils {
	private TextCheckUtils() {
	}

	/** True for null, "" and text of white space alone. */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	public static boolean isValid(CharSequence text) {
		return !isEmpty(text);
	}
}
