/*
 * Snapshot of one resolved path: whether the storage had room when it was resolved, and whether
 * the file or its ".tmp" download existed at construction.
 */
package com.nd.android.pandareaderlib.util.file;

import java.io.File;

/** A resolved path under the storage root, with whether the storage had room for it. */
public final class ResourcePath {
	private final String path;
	private final boolean writable;

	/**
	 * Field views for the online readers: the file is complete at localPath/existingPath once it
	 * exists; a download in progress writes tempPath (= path + ".tmp"), which sets isLoading.
	 */
	public final boolean exists, isLocal, isLoading;
	public final String existingPath, defaultPath, localPath, remotePath, tempPath;

	public ResourcePath(String path, boolean writable) {
		this.path = path;
		this.writable = writable;
		// All file checks happen once here; the public fields keep those results, while exists()
		// checks the disk again on every call.
		exists = path != null && new File(path).exists();
		isLocal = exists;
		tempPath = path + ".tmp";
		// isLoading is set only when the finished file is absent, so exists and isLoading are
		// never both true.
		isLoading = !exists && new File(tempPath).exists();
		existingPath = exists ? path : null;
		// defaultPath, localPath and remotePath all hold the same resolved path.
		defaultPath = path;
		localPath = path;
		remotePath = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isWritable() {
		return writable;
	}

	public boolean exists() {
		// Unlike the constructor, this has no null check on path.
		return new File(path).exists();
	}
}
