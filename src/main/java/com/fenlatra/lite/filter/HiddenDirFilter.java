/*
 * Rejects existing directories whose name starts with a dot or equals "dcim" in any letter case.
 * Everything else passes, including files, null paths and missing paths.
 */
package com.fenlatra.lite.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 过滤隐藏目录及 DCIM 目录
 */
public final class HiddenDirFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return true;
        }

        String name = file.getName().toLowerCase(Locale.getDefault());
        if (name.startsWith(".") || name.equals("DCIM".toLowerCase(Locale.getDefault()))) {
            return false;
        }

        return true;
    }
}
