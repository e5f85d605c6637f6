/*
 * Accepts existing regular files whose lowercased name ends with any string from the
 * file_defined_extensions array. The array is read once from resources when the filter is built.
 */
package com.fenlatra.lite.filter;

import android.content.Context;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 文件类型过滤器
 */
public final class ExtensionFilter implements FileFilter {

    private String[] extensions;

    public ExtensionFilter(Context context) {
        extensions = context.getResources().getStringArray(R.array.file_defined_extensions);
    }

    @Override
    public boolean accept(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }

        String fileName = file.getName().toLowerCase(Locale.getDefault());

        for (String extension : extensions) {
            // This is a plain suffix test, so a hypothetical entry "txt" without a dot would also
            // match "notatxt".
            if (fileName.endsWith(extension)) {
                return true;
            }
        }

        return false;
    }
}
