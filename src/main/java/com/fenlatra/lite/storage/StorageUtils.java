/*
 * Two static helpers: one checks a WriteMode for REPLACE, the other joins two strings with "_".
 */
package com.fenlatra.lite.storage;

public final class StorageUtils {
	
	public static boolean isReplaceMode(WriteMode mode){
		return mode == WriteMode.REPLACE;
	}
	
	/**
	 * For example, ("a", "b") gives "a_b"; a null on either side becomes "null".
	 */
	public static String joinWithUnderscore(String first, String last){
		return new StringBuilder(String.valueOf(first)).append("_").append(last).toString();
	}
}
