/*
 * Accepts only existing directories whose name does not exactly match an entry of the
 * excluded_dir_names string array. The array is loaded once in the constructor, and the name is
 * lowercased in the default locale before the comparison.
 */
package com.fenlatra.lite.filter;

import android.content.Context;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 只接受不在排除列表中的目录
 */
public final class ExcludedDirFilter implements FileFilter {

    private String[] excludedNames;

    public ExcludedDirFilter(Context context) {
        excludedNames = context.getResources().getStringArray(R.array.excluded_dir_names);
    }

    @Override
    public boolean accept(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }

        String dirName = file.getName().toLowerCase(Locale.getDefault());

        boolean result = true;
        // Entries are compared as stored, so an entry containing capital letters can never match
        // the lowercased name.
        for (String excludedName : excludedNames) {
            if (dirName.equals(excludedName)) {
                result = false;
                break;
            }
        }

        return result;
    }
}
