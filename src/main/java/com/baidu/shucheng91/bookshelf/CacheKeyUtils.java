/*
 * Maps book and picture paths to cache file names and finds the picture a cover is made from.
 * toCacheKey hashes a path into a fixed-length name, and getCachePath and getCoverCachePath place
 * that name under cache/bitmap and cache/cover of FileResolver's root, creating the folders on
 * demand. getSourcePath tries the path itself, then the saved cover, then a cover unpacked from a
 * .zso archive into the saved-cover path, then a same-named picture beside the book. sanitizeName
 * and its two wrappers reduce a path to a bare name.
 */
package com.baidu.shucheng91.bookshelf;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.file.FileResolver;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Names and paths of the shelf's cover caches, and the display name of a book file.
 * <ul>
 * <li>cover source: the picture a book's cover is made from (a picture file itself, a cover
 * saved for the book under cache/cover/, or a picture beside the book with the same name);</li>
 * <li>cover cache: the decoded cover bitmap CoverCache keeps under cache/bitmap/.</li>
 * </ul>
 */
public final class CacheKeyUtils {

    /**
     * These are compared with lower-cased names, so extensions match in any letter case.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};

    private CacheKeyUtils() {
    }

    /**
     * A stable file-name-safe key for a path or address (MD5 in hex); "" for an empty input.
     */
    public static String toCacheKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff makes the byte unsigned, so -1 is written as ff rather than ffffffff;
                // 16 digest bytes give 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any failure the key is the hash code with the sign bit cleared, so it never
            // starts with '-'.
            return String.valueOf(url.hashCode() & 0x7fffffff);
        }
    }

    /**
     * Path of the cached cover bitmap of a resource (book file or picture).
     */
    public static String getCachePath(String resPath) {
        File dir = new File(FileResolver.getRootPath(), "cache/bitmap");
        if (!dir.exists()) {
            // Asking for a path creates the folder as a side effect.
            dir.mkdirs();
        }
        return new File(dir, toCacheKey(resPath)).getAbsolutePath();
    }

    /**
     * The key CoverCache.loadBitmap takes: the cached bitmap's path.
     */
    public static String toKey(String url) {
        return getCachePath(url);
    }

    /**
     * Where the cover picture of a book file is kept (e.g. the cover taken out of a downloaded
     * book).
     */
    public static String getCoverCachePath(String bookPath) {
        File dir = new File(FileResolver.getRootPath(), "cache/cover");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, toCacheKey(bookPath) + ".jpg").getAbsolutePath();
    }

    private static boolean isImage(String path) {
        String lower = path.toLowerCase(Locale.getDefault());
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The picture to make a resource's cover from, or null when there is none.
     */
    public static String getSourcePath(String resPath) {
        if (TextUtils.isEmpty(resPath)) {
            return null;
        }
        if (isImage(resPath)) {
            return new File(resPath).exists() ? resPath : null;
        }
        // Computing this path also creates cache/cover when it is missing.
        String saved = getCoverCachePath(resPath);
        if (new File(saved).exists()) {
            return saved;
        }
        // A packed online book (.zso, a zip) carries its cover picture inside.
        if (resPath.toLowerCase(Locale.getDefault()).endsWith(".zso") && extractCover(resPath, saved)) {
            // The extracted picture becomes the saved cover, so later calls return at the check
            // above without opening the archive.
            return saved;
        }
        int dot = resPath.lastIndexOf('.');
        int slash = resPath.lastIndexOf('/');
        // Only a dot after the last slash counts: /books/a.b/novel keeps its whole path as base,
        // and /books/novel.txt gives /books/novel.
        String base = dot > slash ? resPath.substring(0, dot) : resPath;
        for (String ext : IMAGE_EXTENSIONS) {
            File candidate = new File(base + ext);
            if (candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }

    private static boolean extractCover(String zipPath, String target) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only the first picture entry, in the archive's own order, is taken.
                if (entry.isDirectory() || !isImage(entry.getName())) {
                    continue;
                }
                InputStream in = zip.getInputStream(entry);
                // Writing to a .tmp file and then renaming means target never holds a partly
                // written picture; the result is whether the rename worked.
                File out = new File(target + ".tmp");
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
                return out.renameTo(new File(target));
            }
        } catch (Exception e) {
            ErrorLogger.warn(e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Display name of a book file: the file name without folder and extension.
     */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        String result = name;
        int slash = result.lastIndexOf('/');
        if (slash >= 0) {
            result = result.substring(slash + 1);
        }
        int dot = result.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, e.g. .cover stays .cover, while
        // /sd/Novel.txt gives Novel.
        if (dot > 0) {
            result = result.substring(0, dot);
        }
        return result.trim();
    }

    /**
     * The name a file is searched by (SupportedFileFilter): its display name.
     */
    public static String getCacheKey(String path) {
        return sanitizeName(path);
    }

    /**
     * A book key made from a file name or address: its last segment without extension.
     */
    public static String buildCacheKey(String name) {
        if (TextUtils.isEmpty(name)) {
            // null and "" come back unchanged.
            return name;
        }
        return sanitizeName(name);
    }
}
