/*
 * Orders File objects for a listing by kind, then root location, then name, with
 * FileNameComparator deciding the final order.
 */
package com.fenlatra.lite.ui.local;

import java.io.File;
import java.util.Comparator;

import com.baidu.shucheng91.browser.comparator.FileNameComparator;
import com.nd.android.pandareaderlib.util.file.FileResolver;

public final class FileComparator implements Comparator {

	// Directories sort before files; directories under the root path come first.
	@Override
	public final int compare(Object obj, Object obj1) {
		File f1 = (File) obj;
		File f2 = (File) obj1;
		// A null argument sorts after a non-null one; when both are null this branch returns 1.
		if (f1 != null && f2 != null) {
			// Only the same File instance counts as equal here; two equal paths still go on to the
			// name comparison.
			if (f1 == f2) {
				return 0;
			}
			if (f1.isDirectory() && !f2.isDirectory()) {
				return -1;
			}
			// Reached when both are directories or both are files; files never get a root flag, so
			// two files go straight to FileNameComparator.
			if (f1.isDirectory() || !f2.isDirectory()) {
				boolean f1Root = f1.isDirectory() && f1.getAbsolutePath().startsWith(FileResolver.getRootPath());
				boolean f2Root = f2.isDirectory() && f2.getAbsolutePath().startsWith(FileResolver.getRootPath());
				if (f1Root && !f2Root) {
					return -1;
				}
				if (f2Root && !f1Root) {
					return 1;
				}
				FileNameComparator fnc = new FileNameComparator();
				return fnc.compare(f1, f2);
			} else {
				// The only case left is f1 a file and f2 a directory, so f1 sorts after.
				return 1;
			}
		} else {
			return f1 != null ? -1 : 1;
		}
	}
}
