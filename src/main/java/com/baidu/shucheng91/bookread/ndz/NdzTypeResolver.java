/*
 * Maps a chapter name to its NdzFile type; a null name or type 0 counts as a picture chapter, so
 * the result is never 0.
 */
package com.baidu.shucheng91.bookread.ndz;

/** Tells text chapters of an NDZ book (1) from picture chapters (2). */
public final class NdzTypeResolver {

	private NdzTypeResolver() {
	}

	public static int resolveType(String ndzPath, String chapterName) {
		int type = chapterName == null ? 0 : NdzFile.typeOf(chapterName);
		return type == 0 ? NdzFile.TYPE_PICTURE : type;
	}
}
