package com.baidu.shucheng91.browser.filebrowser;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * FileFilter for keyword search. It keeps every existing folder. It keeps a file only when its
 * name ends with a supported extension from list_file and the name's CacheKeyUtils cache key
 * contains the keyword, both compared in lowercase.
 */
public final class SupportedFileFilter implements FileFilter {
    private String keyword;
    /**
     * Read from the application context when the filter is built, so ApplicationInit.appContext
     * must already be set.
     */
    private String[] supportedExtensions = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);

    public SupportedFileFilter(String str) {
        // A null or empty keyword throws IllegalArgumentException when the filter is built.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("the 'content' is null or empty");
        }
        this.keyword = str;
    }

    @Override
    public final boolean accept(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        String lowerCase = file.getName().toLowerCase(Locale.getDefault());
        if (file.isDirectory()) {
            return true;
        }
        for (String extension : this.supportedExtensions) {
            // Extensions are matched as stored in the array against the lowercased name, and the
            // cache key is built from that lowercased name.
            if (lowerCase.endsWith(extension)) {
                String cacheKey = CacheKeyUtils.getCacheKey(lowerCase);
                if (!TextUtils.isEmpty(cacheKey) && cacheKey.indexOf(this.keyword.toLowerCase(Locale.getDefault())) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
