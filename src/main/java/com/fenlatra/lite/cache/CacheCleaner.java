/*
 * Measures and deletes the app's file cache: fixed folders resolved through FileResolver, plus
 * chapter database files under database/. computeCacheSize and clearCache walk the same folders
 * with the same filters, so the size that formatCacheSize shows matches what clearCache removes.
 * After deleting, clearCache writes some bundled assets back. ExcludeFilter spares two named files
 * and ChapterDbFilter picks only chapter databases. The single instance comes from a lazy holder
 * class; both filters are inner classes and so need that instance.
 */
package com.fenlatra.lite.cache;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public final class CacheCleaner {

    /**
     * Shared by computeCacheSize and clearCache, so any entry added here is both counted and
     * emptied.
     */
    private static final String[] cacheDirs = { "images/", "covers/", "download/", "temp/", "cache/", "chapter/" };

    /**
     * Above 1 MiB the size is shown in MB with one decimal, otherwise in whole KB by integer
     * division. For example, 3,145,728 bytes gives "3.0MB" and 512,000 bytes gives "500KB".
     */
    public static String formatCacheSize() {
        long cacheSize = getInstance().computeCacheSize();
        String sizeDesc;
        // The test is strict, so exactly 1,048,576 bytes shows as "1024KB".
        if (cacheSize > 1024 * 1024) {
            String size = new DecimalFormat("###0.0").format(cacheSize / (1024.0 * 1024.0));
            sizeDesc = String.format(Locale.getDefault(), "%1$sMB", size);
        } else {
            String size = String.valueOf(cacheSize / 1024);
            sizeDesc = String.format(Locale.getDefault(), "%1$sKB", size);
        }
        return sizeDesc;
    }

    /**
     * Returns false only for existing files whose path ends in download/sys.cfg or
     * /cache/recommend_books.dat. Null, missing and directory inputs all pass, which is why the
     * walkers test for directories before calling it.
     */
    final class ExcludeFilter implements FileFilter {

        @Override
        public final boolean accept(File file) {
            if (file != null && file.exists() && file.isFile()) {
                String path = file.getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    if (path.endsWith("download/sys.cfg") || path.endsWith("/cache/recommend_books.dat")) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Accepts existing files whose name contains ChapterSyncDB or ChapterDB; every other file
     * under database/ is neither counted nor deleted.
     */
    final class ChapterDbFilter implements FileFilter {

        @Override
        public final boolean accept(File files) {
            boolean ret = false;
            if (files != null && files.exists() && files.isFile()) {
                String filename = files.getName();
                if (!TextUtils.isEmpty(filename)) {
                    if (filename.contains("ChapterSyncDB") || filename.contains("ChapterDB")) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

    }

    private static final class CacheCleanerHolder {private static final CacheCleaner instance = new CacheCleaner();}

    public static final CacheCleaner getInstance() {
        return CacheCleanerHolder.instance;
    }

    private CacheCleaner() {
        super();
    }

    /**
     * The bytes clearCache would free: the files of the cache folders it empties (without the
     * kept ones) and the chapter databases.
     */
    final long computeCacheSize() {
        // An empty path from FileResolver is skipped instead of resolving against the working
        // directory.
        long size = 0L;
        FileFilter excludeFilter = new ExcludeFilter();
        for (int i = 0; i < cacheDirs.length; i++) {
            String cacheDirPath = FileResolver.getPath(cacheDirs[i]);
            if (!TextUtils.isEmpty(cacheDirPath)) {
                size += measure(new File(cacheDirPath), excludeFilter);
            }
        }
        String dbCacheDirPath = FileResolver.getPath("database/");
        if (!TextUtils.isEmpty(dbCacheDirPath)) {
            size += measure(new File(dbCacheDirPath), new ChapterDbFilter());
        }
        return size;
    }

    /**
     * Adds up file lengths under dir recursively. Directories are never passed to the filter, so
     * filters apply to files alone. An unreadable or missing dir lists as null and counts 0.
     */
    private static long measure(File dir, FileFilter filter) {
        long size = 0L;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += measure(file, filter);
            } else if (filter.accept(file)) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 清理应用缓存
     */
    public final void clearCache() {
        // The top cache folders themselves are never removed; only their contents are.
        FileFilter excludeFilter = new ExcludeFilter();
        for (int i = 0; i < cacheDirs.length; i++) {
            String cacheDirPath = FileResolver.getPath(cacheDirs[i]);
            if (!TextUtils.isEmpty(cacheDirPath)) {
                clearDirectory(new File(cacheDirPath), excludeFilter);
            }
        }
        String dbCacheDirPath = FileResolver.getPath("database/");
        if (!TextUtils.isEmpty(dbCacheDirPath)) {
            clearDirectory(new File(dbCacheDirPath), new ChapterDbFilter());
        }
        // The asset restore runs after deletion, so the copies written here survive this clear.
        // Any exception swallowed by the outer catch skips the remaining restore steps.
        try {
            if (CommonUtils.hasAssetFile("webviewCacheChromium.zip")) {
                String cacheDirPath = ApplicationInit.appContext.getApplicationContext().getCacheDir().getAbsolutePath();
                FileDownloader.copyAssetToFile(ApplicationInit.appContext, "webviewCacheChromium.zip", cacheDirPath + "/webviewCacheChromium.zip");
                ZipCompressFile webviewCachezip = new ZipCompressFile(cacheDirPath + "/webviewCacheChromium.zip");
                webviewCachezip.extractTo(cacheDirPath);
            }
            if (CommonUtils.hasAssetFile("webview.db")) {
                String databasePath = ApplicationInit.appContext.getApplicationContext().getDatabasePath("webview.db").getAbsolutePath();
                FileDownloader.copyAssetToFile(ApplicationInit.appContext, "webview.db", databasePath);
            }
            if (CommonUtils.hasAssetFile("webform.zip")) {
                String destPath = FileResolver.getPath("temp/webform.zip");
                try {
                    FileDownloader.copyAssetToFile(ApplicationInit.appContext, "webform.zip", destPath);
                    ZipCompressFile webformzip = new ZipCompressFile(destPath);
                    // The zip is first copied into temp/, which was just emptied above, and then
                    // unpacked into "cache/".
                    webformzip.extract("cache/");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the files the filter accepts and recurses into subfolders. A subfolder is removed
     * only when nothing is left in it afterwards, so folders that still hold kept files stay.
     */
    private void clearDirectory(File dir, FileFilter filter) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        // 为空判断
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }

            if (file.isDirectory()) {
                clearDirectory(file, filter);
                // Listed after the recursive call, so it reflects what that pass left behind.
                String[] remaining = file.list();
                if (remaining != null && remaining.length == 0) {
                    deleteFile(file);
                }
            } else {
                // 过滤不需要删除的文件
                if (filter != null && filter.accept(file)) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * The target name appends the current time in milliseconds. The result reports whether that
     * renamed path was deleted, so it is false when the rename fails and the original file stays
     * in place.
     */
    private static boolean deleteFile(File file) {
        boolean result = false;
        try {
            // 先改名再删除
            File dest = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(dest);
            result = dest.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
