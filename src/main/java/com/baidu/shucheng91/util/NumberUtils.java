/*
 * Parsing helpers: a digits-only test, a decimal parse that gives 0 on failure, and a hex parse
 * that gives a fixed sentinel on failure.
 */
package com.baidu.shucheng91.util;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.math.BigInteger;
import java.util.regex.Pattern;

public final class NumberUtils {
	
	/**
	 * Returned by parseHex when the input is null or not valid hex.
	 */
	private static final int INVALID_HEX_DATA = 0xA0DCDCDC; // Invalid data.

	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// matches() needs the whole string to be digits, so "-1", "1.0" and " 1" give false.
		Pattern pattern = Pattern.compile("[0-9]+"); //$NON-NLS-1$
		return pattern.matcher(str).matches();
	}

	public static int parseHex(String input) {
		// intValue keeps only the low 32 bits; e.g. "1FFFFFFFF" gives -1.
		return parseHexOrDefault(input, INVALID_HEX_DATA).intValue();
	}
	
	/**
	 * Null, empty or unparsable input all give 0, the same as "0".
	 */
	public static int parseIntSafe(String s) {
		int result = 0;
		if (!TextUtils.isEmpty(s)) {
			try {
				result = Integer.parseInt(s);
			} catch (Exception e) {
				ErrorLogger.debug(e);
			}
		}
		return result;
	}

	private static Number parseHexOrDefault(String input, Number defaultValue) {
		if (defaultValue == null) {
			throw new NumberFormatException(); 
		}
		if (input == null) {
			return defaultValue;
		}
		try {
			// A "0x" or "0X" prefix is stripped before parsing; "-ff" still parses, as BigInteger
			// accepts a sign.
			if (input.startsWith("0x") || input.startsWith("0X")) {
				input = input.substring(2);
			}
			return new BigInteger(input, 16);
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
		return defaultValue;
	}
}
