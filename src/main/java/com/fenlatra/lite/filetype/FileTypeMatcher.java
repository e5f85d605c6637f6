/*
 * Contract for classifying a file into an integer type index.
 */
package com.fenlatra.lite.filetype;

import java.io.File;

public interface FileTypeMatcher {

	public abstract int getTypeIndex(File file);
}
