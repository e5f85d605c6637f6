/*
 * Immutable result of one DiskCache lookup, holding both candidate paths and the two existence
 * flags.
 */
package com.nd.android.pandareaderlib.util.cache;

/**
 * The state of one cached file: complete once it is at completePath; pending while a download
 * writes pendingPath.
 */
public final class DiskCacheEntry {

	public final boolean complete;
	public final boolean pending;
	public final String completePath;
	public final String pendingPath;

	/**
	 * Package-private, so entries come only from DiskCache.lookup; the flags record the moment of
	 * lookup and do not change as files appear.
	 */
	DiskCacheEntry(boolean complete, boolean pending, String completePath, String pendingPath) {
		this.complete = complete;
		this.pending = pending;
		this.completePath = completePath;
		this.pendingPath = pendingPath;
	}
}
