/*
 * Filters files to those whose lowercased name ends with an entry of the fileEndingImage string
 * array, which is read from the opener's activity resources on every call.
 */
package com.baidu.shucheng91.favorite;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class ImageFileFilter implements FileFilter {
    final HistoryOpener outer;

    ImageFileFilter(HistoryOpener opener) {
        this.outer = opener;
    }

    @Override
    public final boolean accept(File file) {
        if (file.getName() == null) {
            return false;
        }
        for (String name : outer.activity.getResources().getStringArray(R.array.fileEndingImage)) {
            // Only the file name is lowercased, using the default locale, so an array entry
            // containing uppercase letters can never match.
            if (file.getName().toLowerCase(Locale.getDefault()).endsWith(name)) {
                return true;
            }
        }
        return false;
    }
}
