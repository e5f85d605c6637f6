/*
 * Classifies a file by returning the index of the first entry in a resource string array that its
 * lower-cased name ends with.
 */
package com.fenlatra.lite.filetype;

import android.content.Context;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.Locale;

public final class ExtensionFileTypeMatcher implements FileTypeMatcher {
	
	private final String[] extensions;
	private final int extensionCount;
	
	public ExtensionFileTypeMatcher(Context context) {
		this.extensions = context.getResources().getStringArray(R.array.file_extensions);
		extensionCount = extensions != null ? extensions.length : 0;
	}

	@Override
	public final int getTypeIndex(File file) {
		// Null, missing or directory paths give -1; e.g. with entries {".txt", ".epub"},
		// "Book.TXT" becomes "book.txt" and yields 0.
		if(file != null && file.exists() && file.isFile()) {
			String fileName = file.getName().toLowerCase(Locale.getDefault());
			for(int i=0; i<extensionCount; i++) {
				if(fileName.endsWith(extensions[i])) {
					return i;
				}
			}
		}
		return -1;
	}

}
