/*
 * Adapts FileClassifier to FileFilter: accepts a file only when it is classified NeedDisplay,
 * rejecting NoDisplayButInclude and NoNeed.
 */
package com.baidu.shucheng91.bookshelf;

import java.io.File;
import java.io.FileFilter;

final class BookShelfFilter implements FileFilter {
	
	private final FileClassifier classifier;
	
	BookShelfFilter(FileClassifier classifier) {
		this.classifier = classifier;
	}

	@Override
	public final boolean accept(File pathname) {
		FileClassifier.FileDisplayType type = classifier.classify(pathname);
		return FileClassifier.FileDisplayType.NeedDisplay == type;
	}
}
