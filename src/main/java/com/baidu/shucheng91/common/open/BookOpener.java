/*
 * Mutable holder that is filled by setters and then opened: setActivity and a path (setFile or
 * setBookInfo) must come before open. open resolves the path through FileResolver, checks that the
 * file exists and hands it to FileOpener. The entry name and book info are only stored and read
 * back through the getters; open itself does not use them.
 */
package com.baidu.shucheng91.common.open;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

/**
 * Opens a book file that has just been downloaded (zone.novelzone.BookDownloader) in the screen
 * the file browser uses for its kind. The book info (list key, folder, chapter number) says which
 * entry of a book list the file is, for the reader to ask for the next one.
 */
public final class BookOpener {
    private Activity activity;
    private String filePath;
    private String entryName;
    private String bookKey;
    private String folder;
    private int chapter;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The file (a path under the app folder or absolute) and, for an archive, the entry to open. */
    public void setFile(String filePath, String entryName) {
        this.filePath = filePath;
        this.entryName = entryName;
    }

    /**
     * An empty filePath keeps the path from setFile. When both calls give a non-empty path, the
     * later call wins.
     */
    public void setBookInfo(String filePath, String bookKey, String folder, int chapter) {
        if (!TextUtils.isEmpty(filePath)) {
            this.filePath = filePath;
        }
        this.bookKey = bookKey;
        this.folder = folder;
        this.chapter = chapter;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getBookKey() {
        return bookKey;
    }

    public String getFolder() {
        return folder;
    }

    public int getChapter() {
        return chapter;
    }

    /** Opens the file; false when there is no activity or the file does not exist. */
    public boolean open() {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Relative paths are resolved before the existence check.
        File file = new File(FileResolver.resolvePath(filePath));
        if (!file.exists()) {
            return false;
        }
        // Only the file goes to FileOpener; the entry name is not passed on.
        FileOpener.create(activity).openFile(file);
        return true;
    }
}
