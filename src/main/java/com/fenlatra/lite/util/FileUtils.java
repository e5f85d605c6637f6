/*
 * Reads and writes whole files as byte arrays. writeBytes replaces a file's content in a single
 * write, creating missing folders through makeDirs. readBytes loads a file fully into memory.
 * Write errors are printed and swallowed, while read errors reach the caller after both streams
 * are closed.
 */
package com.fenlatra.lite.util;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写.
 */
public final class FileUtils {
    /**
     * Replaces the file at fullPath with bytes. Null bytes or an empty path do nothing. Errors are
     * printed rather than thrown, and a half-written file is deleted.
     */
    public static void writeBytes(byte[] bytes, String fullPath) {
        // The guard turns the whole method into a no-op, so no file is touched or deleted.
        if (!(bytes == null || TextUtils.isEmpty(fullPath))) {
            BufferedOutputStream bos = null;
            File file = new File(fullPath);
            // Parent folders are only created when the file is new, since an existing file already
            // has them.
            if (file.exists()) {
                file.delete();
            } else {
                makeDirs(file.getParentFile());//创建父目录
            }
            try {
                // The boolean result is ignored, because FileOutputStream creates or truncates the
                // file on its own.
                file.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bos.write(bytes, 0, bytes.length);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                // bos is still null when the stream could not be opened, and then there is nothing
                // to close.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the whole file content in 4096-byte chunks. Returns null when file is null, missing
     * or not a regular file.
     */
    public static byte[] readBytes(File file) throws IOException {
        byte[] result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            if (!(file == null || !file.exists() || !file.isFile())) {
                fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                // Each read returns at most 4096 bytes, and exactly len bytes are copied, so a
                // short last read adds no stale buffer content. For example, a 10000-byte file
                // arrives as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = fis.read(buffer);
                    // -1 marks the end of the file, and only then does the loop stop.
                    if (len == -1) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                result = bos.toByteArray();
            }
            // Streams are closed on both the normal and the failing path. A close failure on the
            // input stream is only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (bos != null) {
                // Closing a ByteArrayOutputStream has no effect, so this call cannot replace the
                // result with an error.
                bos.close();
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            if (bos != null) {
                bos.close();
            }
            // The original error is rethrown after cleanup, so the caller sees the read failure
            // and not the printed close failure.
            throw th;
        }
        return result;
    }

    /**
     * Creates dir and any missing ancestors, top-down. The result comes only from the last mkdir,
     * so it is false when dir already exists. Each level walked must have a parent, or
     * getParentFile returns null.
     */
    public static boolean makeDirs(File dir) {
        // Recursion climbs to the first existing ancestor, and each return then creates one level
        // on the way down. For a/b/c where only a exists, b is made first, then c.
        if (!dir.getParentFile().exists()) {
            makeDirs(dir.getParentFile());
        }
        return dir.mkdir();
    }
}
