/*
 * Accepts existing regular files whose lowercased name ends with one extension. That extension is
 * picked by index from file_defined_extensions when the filter is built.
 */
package com.fenlatra.lite.filter;

import android.content.Context;

import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 文件过滤器
 */
public final class SingleExtensionFilter implements FileFilter
{

    private String extension;

    /**
     * @param extensionId 扩展名数组中的下标
     */
    public SingleExtensionFilter(Context context, int extensionId)
    {
        java.lang.String[] fileDefinedExtensions = context.getResources().getStringArray(R.array.file_defined_extensions);
        // An index outside the array throws ArrayIndexOutOfBoundsException here, when the filter
        // is constructed rather than when accept is called.
        extension = fileDefinedExtensions[extensionId];
    }

    @Override
    public boolean accept(File file)
    {
        if (file == null || !file.exists() || !file.isFile())
        {
            return false;
        }

        String fileName = file.getName().toLowerCase(Locale.getDefault());
        if (fileName.endsWith(extension))
        {
            return true;
        }

        return false;
    }
}
