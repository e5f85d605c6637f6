/*
 * A FileFilter that accepts every path, including null and missing ones.
 */
package com.fenlatra.lite.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * 接受所有文件
 */
public final class AcceptAllFilter implements FileFilter {

    @Override
    public boolean accept(File path) {
        return true;
    }
}
