/*
 * Accepts existing directories and regular files by sending each to its own filter, where a null
 * filter accepts everything of that kind; a null file and anything that is neither a file nor a
 * directory is rejected.
 */
package com.fenlatra.lite.ui.local;

import java.io.File;
import java.io.FileFilter;

public final class CompositeFileFilter implements FileFilter {
	private FileFilter dirFilter;
	private FileFilter fileFilter;

	public CompositeFileFilter(FileFilter fileFilter, FileFilter dirFilter) {
		this.fileFilter = fileFilter;
		this.dirFilter = dirFilter;
	}

	@Override
	public final boolean accept(File file) {
		if (file == null) {
			return false;
		}
		if (file.isDirectory()) {
			if (dirFilter == null) {
				return true;
			}
			return dirFilter.accept(file);
		}
		if (file.isFile()) {
			if (fileFilter == null) {
				return true;
			}
			return fileFilter.accept(file);
		}
		return false;
	}
}
