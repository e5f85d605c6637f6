/*
 * Accepts only regular files whose name, lowercased with the default locale, passes hasAnySuffix
 * against the text and HTML ending arrays. Directories and other non-files are rejected.
 */
package com.melmemex.shucheng.bookread.text;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class TextFileFilter implements FileFilter {
    final ViewerActivity activity;
    TextFileFilter(ViewerActivity viewerActivity) {
        super();
        activity = viewerActivity;
    }

    @Override
    public final boolean accept(File pathname) {
        if (pathname.isFile()) {
            String name = pathname.getName().toLowerCase(Locale.getDefault());
            
            return ViewerActivity.hasAnySuffix(name, new int[] {R.array.fileEndingText, R.array.fileEndingHTML});
        } else
            return false;
    }
}
