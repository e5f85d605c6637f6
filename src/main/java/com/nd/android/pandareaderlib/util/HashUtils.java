/*
 * Derives cache keys: hash() gives the 32-digit lower-case hex MD5 of a string's UTF-8 bytes, and
 * normalizePath() makes every separator a single '/'.
 */
package com.nd.android.pandareaderlib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys for cache files: the hex MD5 of a string (web cache "url_md5", image cache names) and a
 * path with doubled separators collapsed.
 */
public final class HashUtils {

	private HashUtils() {
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of value; "" for null. */
	public static String hash(String value) {
		if (value == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first; masking with 0xf removes
				// sign extension, so byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback key is the decimal String.hashCode, shorter and possibly negative, so
			// it never equals an MD5 key.
			return String.valueOf(value.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value.hashCode());
		}
	}

	/** The path with every run of '/' (or '\\') collapsed to one '/'. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		// Backslashes are turned into '/' first, so mixed runs collapse too: the text a\//b
		// becomes a/b.
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}
}
