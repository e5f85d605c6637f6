package com.nd.android.pandareaderlib.util.file;

import java.io.File;

/** A resolved path under the storage root, with whether the storage had room for it. */
public final class ResourcePath {
	private final String path;
	private final boolean writable;

	public ResourcePath(String path, boolean writable) {
		this.path = path;
		this.writable = writable;
	}

	public String getPath() {
		return path;
	}

	public boolean isWritable() {
		return writable;
	}

	public boolean exists() {
		return new File(path).exists();
	}
}
