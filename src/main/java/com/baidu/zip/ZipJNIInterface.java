/*
 * UnZip opens the archive with a name charset, finds the entry through findEntry and streams it
 * into a sibling ".part" file before renaming that over the target, so outPath is replaced only
 * after the whole entry is written. I/O failures come back as false rather than being thrown, and
 * the archive is closed in every case.
 */
package com.baidu.zip;

import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts one entry of a zip archive to a file, over java.util.zip. Entry names without the
 * UTF-8 flag are decoded with the charset the caller names (the app passes "GBK").
 */
public final class ZipJNIInterface {

    private ZipJNIInterface() {
    }

    /**
     * Extracts the entry named entryName (compared without case and with '\' read as '/') from
     * zipPath into outPath, replacing any file there. Returns false when the archive cannot be read
     * or holds no such entry.
     */
    public static boolean UnZip(String zipPath, String entryName, String outPath, String charset) {
        // Any null argument fails at once, before the file system is touched.
        if (zipPath == null || entryName == null || outPath == null) {
            return false;
        }
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        Charset cs;
        try {
            // A null charset means GBK; an unknown or invalid name falls back to UTF-8 instead of
            // failing.
            cs = Charset.forName(charset == null ? "GBK" : charset);
        } catch (Exception e) {
            cs = Charset.forName("UTF-8");
        }
        ZipFile zipFile = null;
        try {
            // the choice of name charset came with API 24; before, names are read as UTF-8
            zipFile = Build.VERSION.SDK_INT < 24 ? new ZipFile(zip) : new ZipFile(zip, cs);
            ZipEntry entry = findEntry(zipFile, entryName);
            if (entry == null) {
                return false;
            }
            File out = new File(outPath);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is ignored; if the folder is still missing, opening the temp
                // file below throws and the method returns false.
                parent.mkdirs();
            }
            // Written beside the target so an interrupted copy never leaves a half-written file
            // under outPath; a leftover ".part" from an earlier run is overwritten.
            File tmp = new File(outPath + ".part");
            InputStream in = zipFile.getInputStream(entry);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                // The output is closed first so buffered data reaches the temp file before the
                // rename.
                os.close();
                in.close();
            }
            // The old file is deleted first because File.renameTo is not guaranteed to replace an
            // existing file; the rename's result is the method's result.
            if (out.exists()) {
                out.delete();
            }
            return tmp.renameTo(out);
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * First tries the exact name; if that is missing or is a folder, scans every entry with '\'
     * read as '/' and case ignored, e.g. "Text\Ch1.TXT" matches "text/ch1.txt". Returns the first
     * match, or null.
     */
    private static ZipEntry findEntry(ZipFile zipFile, String entryName) {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry != null && !entry.isDirectory()) {
            return entry;
        }
        String wanted = entryName.replace('\\', '/');
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            if (!e.isDirectory() && e.getName().replace('\\', '/').equalsIgnoreCase(wanted)) {
                return e;
            }
        }
        return null;
    }
}
