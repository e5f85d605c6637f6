/*
 * Static helpers over the local file system that mostly report failure through return values:
 * false or null, with the exception logged. A static listing cache, keyed per folder, filter
 * object and includeDirs, is checked against the folder's lastModified before use. Every method
 * that copies, deletes or processes files calls clearCache afterwards, so a later listFiles reads
 * the disk again. Streams opened here are closed in finally blocks through close, which ignores
 * close errors.
 */
package com.baidu.shucheng91.util.file;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.bookshelf.FileClassifier;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Local file chores: copying assets and files in, reading a file whole, deleting trees, listing
 * directories (with a listing cache cleared by clearCache) and making names safe for files.
 */
public class FileDownloader {

    /**
     * Listings keyed by folder path, filter identity and includeDirs; every access to this map and
     * to listingStamp synchronizes on this map.
     */
    private static final Map<String, File[]> listingCache = new HashMap<String, File[]>();
    /**
     * The folder's lastModified at listing time, under the same key; a cached listing is used only
     * while this still matches.
     */
    private static final Map<String, Long> listingStamp = new HashMap<String, Long>();

    protected FileDownloader() {
    }

    // ---------------------------------------------------------------- copying

    /** Copies an asset to dest, making its folder. Returns false when it could not be copied. */
    public static boolean copyFromAssets(Context context, String assetName, String dest) {
        // A null context, or an empty asset name or destination, fails at once without touching
        // the assets.
        if (context == null || TextUtils.isEmpty(assetName) || TextUtils.isEmpty(dest)) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // copy writes and closes only its output; the asset stream is closed in the finally
            // below.
            return copy(in, new File(dest));
        } catch (IOException e) {
            ErrorLogger.error(e);
            return false;
        } finally {
            close(in);
        }
    }

    /** Same as copyFromAssets. */
    public static boolean copyAssetToFile(Context context, String assetName, String dest) {
        return copyFromAssets(context, assetName, dest);
    }

    /**
     * Streams in to dest, making missing parent folders first; returns false only when they cannot
     * be made and lets read or write errors propagate to the caller, who owns and closes in.
     */
    private static boolean copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Stops at the first read that returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            close(out);
        }
        return true;
    }

    /**
     * Copies a book (or a folder of books) into the library. In a folder only what the classifier
     * shows, or walks into, is copied.
     */
    public static boolean importFile(String source, String target, FileClassifier classifier) throws IOException {
        // Returns false for a missing source; a failure to open or read a single file is thrown as
        // IOException rather than turned into false.
        File src = new File(source);
        File dst = new File(target);
        if (!src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            if (children == null) {
                return false;
            }
            boolean any = false;
            for (File child : children) {
                // Without a classifier every child counts as NeedDisplay, so the whole tree is
                // copied.
                FileClassifier.FileDisplayType type = classifier != null
                        ? classifier.classify(child) : FileClassifier.FileDisplayType.NeedDisplay;
                if (type == FileClassifier.FileDisplayType.NoNeed) {
                    continue;
                }
                // Folders that are not NoNeed are walked into whatever their type; plain files are
                // copied only when NeedDisplay.
                if (child.isDirectory() || type == FileClassifier.FileDisplayType.NeedDisplay) {
                    // any becomes true once at least one nested copy succeeds; an empty folder, or
                    // one whose children are all skipped, returns false and creates nothing at
                    // target.
                    any |= importFile(child.getAbsolutePath(),
                            new File(dst, child.getName()).getAbsolutePath(), classifier);
                }
            }
            clearCache();
            return any;
        }
        // Opening the source may throw to the caller; the finally still clears the cache when the
        // copy fails.
        InputStream in = new FileInputStream(src);
        try {
            return copy(in, dst);
        } finally {
            close(in);
            clearCache();
        }
    }

    // ---------------------------------------------------------------- reading

    /** The whole file; null when it cannot be read. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Presized to the file length, at least 16 bytes, so a whole read usually needs no
            // regrowth; the loop still reads until end of stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(16, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            ErrorLogger.error(e);
            return null;
        } finally {
            close(in);
        }
    }

    // ---------------------------------------------------------------- deleting

    /** Deletes the file, or the folder with everything in it. Returns whether it is gone. */
    public static boolean deleteFile(File file) {
        // A null or missing file counts as already gone.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children's results are ignored; if one survives, the folder's own delete
                    // below fails and false is returned.
                    deleteFile(child);
                }
            }
        }
        boolean gone = file.delete();
        // Cleared on every call, including each recursive one.
        clearCache();
        return gone;
    }

    /** Deletes the folder's entries the filter accepts (folders whole). */
    public static void deleteFiles(File dir, FileFilter filter) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // A null filter deletes every entry; accepted folders are deleted with their contents.
        File[] children = filter != null ? dir.listFiles(filter) : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** Hands the file, or each file in the folder tree, to the callback. */
    public static void process(File file, FileFilter callback) {
        if (file == null || callback == null || !file.exists()) {
            return;
        }
        // Post-order: children reach the callback before their folder does; the callback's return
        // value is ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    process(child, callback);
                }
            }
        }
        callback.accept(file);
        clearCache();
    }

    // ---------------------------------------------------------------- listing

    /**
     * The folder's entries the filter accepts (all when it is null). With includeDirs, folders are
     * listed whatever the filter says, so the user can walk into them. Listings are cached until
     * the folder changes or clearCache is called.
     */
    public static File[] listFiles(File dir, FileFilter filter, boolean includeDirs) {
        if (dir == null || !dir.isDirectory()) {
            return new File[0];
        }
        // identityHashCode makes two distinct filter objects separate entries even if they accept
        // the same files, so only reusing one filter instance hits the cache, e.g. key
        // "/books|12345678|true".
        String key = dir.getAbsolutePath() + "|" + System.identityHashCode(filter) + "|" + includeDirs;
        synchronized (listingCache) {
            Long stamp = listingStamp.get(key);
            File[] cached = listingCache.get(key);
            // A listing is reused only when both maps hold the key and the folder's lastModified
            // is unchanged; any other stamp lists again.
            if (cached != null && stamp != null && stamp.longValue() == dir.lastModified()) {
                // A copy is returned so callers cannot alter the cached array.
                return cached.clone();
            }
        }
        // Listed outside the lock; two threads may both list the same folder, and the later put
        // replaces the earlier.
        File[] all = dir.listFiles();
        ArrayList<File> result = new ArrayList<File>();
        if (all != null) {
            for (File f : all) {
                // With includeDirs a folder is kept even when the filter rejects it; a null filter
                // keeps everything.
                if (filter == null || filter.accept(f) || (includeDirs && f.isDirectory())) {
                    result.add(f);
                }
            }
        }
        File[] files = result.toArray(new File[result.size()]);
        synchronized (listingCache) {
            listingCache.put(key, files);
            listingStamp.put(key, Long.valueOf(dir.lastModified()));
        }
        return files.clone();
    }

    /**
     * Drops every cached listing at once, not just the changed folder's.
     */
    public static void clearCache() {
        synchronized (listingCache) {
            listingCache.clear();
            listingStamp.clear();
        }
    }

    // ---------------------------------------------------------------- names

    /** The name with the characters files may not hold replaced by '_'; null stays null. */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        // Trims first, then replaces each backslash, / : * ? " < > | and CR, LF, TAB with '_',
        // e.g. " a:b? " gives "a_b_"; a name blank after trimming becomes "_".
        String cleaned = name.trim().replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
        return cleaned.length() == 0 ? "_" : cleaned;
    }

    /**
     * Null is skipped and an IOException on close is ignored, so callers can use it in finally
     * blocks.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
