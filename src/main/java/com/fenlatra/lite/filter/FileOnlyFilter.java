/*
 * Rejects only existing directories; null paths, missing paths and ordinary files all pass.
 */
package com.fenlatra.lite.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受非目录
 */
public final class FileOnlyFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return file == null || !file.exists() || !file.isDirectory();
    }
}
