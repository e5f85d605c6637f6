/*
 * Reports whether a file kept under the storage root is finished or still downloading, using only
 * file existence, with nothing cached between lookups.
 */
package com.nd.android.pandareaderlib.util.cache;

import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

/**
 * Looks up files that the loaders keep on the storage card: a path relative to the app root is
 * complete when the file exists and pending while its download writes "&lt;path&gt;.tmp".
 */
public final class DiskCache {

	private DiskCache() {
	}

	/** The cache state of path; minFreeBytes is accepted for the callers and not needed here. */
	public static DiskCacheEntry lookup(String path, long minFreeBytes) {
		// Example: "cache/a.jpg" with root /sdcard/books checks /sdcard/books/cache/a.jpg and then
		// /sdcard/books/cache/a.jpg.tmp.
		String complete = getFilePath(path);
		String pending = complete + ".tmp";
		boolean done = new File(complete).exists();
		// pending is reported only when the finished file is absent, so complete and pending are
		// never both true.
		return new DiskCacheEntry(done, !done && new File(pending).exists(), complete, pending);
	}

	public static String getFilePath(String path) {
		return FileResolver.getAbsolutePath(path);
	}
}
