/*
 * Sorts files newest first by the modified time BookShelfCache reports, breaking ties by name
 * through FileNameComparator. Pairs that are not both File objects compare as 0, and a null
 * argument throws.
 */
package com.baidu.shucheng91.browser.comparator;

import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

public final class FileSizeComparator implements ResettableComparator<Object> {
	
	private FileNameComparator nameComparator;
	
	/**
	 * The flag argument is not read; only the name comparator is set up.
	 */
	public FileSizeComparator(byte flag) {
		nameComparator = new FileNameComparator();
	}
	
	public FileSizeComparator() {
		this((byte) 0);
		// The no-argument form also initialises FileResolver.
		FileResolver.init();
	}
	
	public final void reset() {
	}
	
	public final int compare(Object f1Object, Object f2Object) {
    	if (f1Object == null || f2Object == null) {
    		throw new IllegalArgumentException("The file of one is null"); 
    	}
    	
    	int result = 0;
    	
    	if (f1Object instanceof File && f2Object instanceof File) {
	    	long f1Modify = 0;
	    	long f2Modify = 0;
	    	
	    	if (f1Object instanceof File && f2Object instanceof File) {
	    		f1Modify = BookShelfCache.getModifiedTime((File)f1Object);
	    		f2Modify = BookShelfCache.getModifiedTime((File)f2Object);
	    	}
			
			// An older time ranks later: times 100 and 200 give 1, so the file at 200 comes first.
			if (f1Modify < f2Modify) {
				result = 1;
			} else if (f1Modify > f2Modify) {
				result = -1;
			} else {
				result = nameComparator.compare(f1Object, f2Object);
			}
    	}
    	
		return result;
	}

	@Override
	public final void setDirty(Boolean dirty) {
	}
}
