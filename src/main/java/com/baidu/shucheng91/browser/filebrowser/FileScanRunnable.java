package com.baidu.shucheng91.browser.filebrowser;

import java.io.File;

/**
 * Background scan of one directory. It marks the browser as busy, lists the directory by the
 * search keyword or by the chosen scope filter, and posts the array to the handler as message
 * 7040.
 */
final class FileScanRunnable implements Runnable {
    final FileBrowser browser;
    private final File directory;

    FileScanRunnable(FileBrowser fileBrowser, File directory) {
        browser = fileBrowser;
        this.directory = directory;
    }

    @Override
    public final void run() {
        File[] listFilesMatching;
        browser.operating = true;
        // Scope index 0 means a keyword search; any other index is passed to fileHelper together
        // with wholeSearch.
        if (browser.searchScopeIndex == 0) {
            listFilesMatching = FileOpener.listFilesMatching(this.directory, browser.searchKeyword);
        } else {
            listFilesMatching = browser.fileHelper.listFilesByFilter(this.directory, browser.searchScopeIndex, browser.wholeSearch);
        }
        // A null listing becomes an empty array, so the handler never receives null.
        if (listFilesMatching == null) {
            listFilesMatching = new File[0];
        }
        browser.handler.sendMessage(browser.handler.obtainMessage(7040, listFilesMatching));
    }
}
