/*
 * A FileFilter used for its side effect: it deletes a file or a whole folder tree and returns
 * whether the given file was deleted.
 */
package com.baidu.shucheng91.payment;

import java.io.File;
import java.io.FileFilter;

/**
 * Handed to FileDownloader.process for the cached index of a book that has just been bought
 * (PaymentHandler step 5500): each cached file it is given is deleted, so the book's catalogue is
 * fetched again with the purchase applied. Returns whether the file is gone.
 */
final class CacheFileCallback implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Children go first because File.delete fails on a non-empty folder. Their results are
        // ignored, so only the final delete decides the return value.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    accept(child);
                }
            }
        }
        return file.delete();
    }
}
