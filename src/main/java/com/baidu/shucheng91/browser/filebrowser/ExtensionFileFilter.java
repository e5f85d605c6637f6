package com.baidu.shucheng91.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * FileFilter that accepts every existing folder, and any existing file whose name ends with the
 * suffix, compared in lowercase under the default locale, so ".TXT" matches "book.txt". Null or
 * missing files are rejected.
 */
public final class ExtensionFileFilter implements FileFilter {
    private String suffix;

    public ExtensionFileFilter(String str) {
        this.suffix = str;
    }

    @Override
    public final boolean accept(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        String lowerCase = file.getName().toLowerCase(Locale.getDefault());
        return file.isDirectory() || lowerCase.endsWith(this.suffix.toLowerCase(Locale.getDefault()));
    }
}
