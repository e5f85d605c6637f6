/*
 * Holds a slash-separated path string and derives its parent for moving up one folder.
 */
package com.fenlatra.lite.ui.local;

import android.text.TextUtils;

public final class FilePath {
	private String path;

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getPath() {
		return this.path;
	}

	public final String getParentPath() {
		// Expects a non-null path containing a slash; for "/books" the prefix is empty, so the
		// root "/" is returned instead.
		int index = path.lastIndexOf("/");
		String parent = path.substring(0, index);
		return TextUtils.isEmpty(parent) ? "/" : parent;
	}

	public final boolean hasParent() {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// Null, empty and "/" have no parent; any other path containing a slash has one.
		if (path.equals("/")) {
			return false;
		}
		return path.lastIndexOf("/") >= 0;
	}
}
