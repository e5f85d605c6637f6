/*
 * Downloads one chapter of a book, numbered from 1, and opens it. It first loads the listing page
 * that holds the chapter, ten chapters per page, unless that page is already loaded. It then
 * downloads the chapter's zip into a folder under /download and opens the saved file. The listing,
 * totals and last save path stay in the object between calls, and downloadPage is synchronized so
 * calls on one object run one at a time.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.app.Activity;

import com.baidu.shucheng91.booklist.BookListLoader;
import com.baidu.shucheng91.bookread.book.BookChapter;
import com.baidu.shucheng91.common.open.BookOpener;
import com.baidu.shucheng91.download.DownloadTask;

public final class BookDownloader {
    private static volatile BookDownloader instance = null;
    private Activity activity;
    private String baseUrl;
    private boolean loading;
    private int page;
    private int pageCount;
    private String bookKey;
    private int total;
    private int limit;
    private String folder;
    private String localPath;
    private BookChapter[] books;
    private DownloadTask downloader;

    public static BookDownloader getInstance() {
        return instance != null ? instance : null;
    }

    public static void clearInstance() {
        // After this, getInstance returns null.
        instance = null;
    }

    public final synchronized boolean downloadPage(int i) {
        boolean z;
        z = false;
        // chapters are listed in pages of ten
        int page = ((i - 1) / 10) + 1;
        // The listing is refetched only when the wanted page differs from the last one loaded and
        // no load is marked in progress.
        if (!(page == this.page || this.loading)) {
            this.loading = true;
            this.page = page;
            BookListLoader bookListLoader = new BookListLoader(this.activity);
            // The listing may be null or hold fewer than ten entries, which the check before the
            // download handles.
            this.books = bookListLoader.loadBooks(this.baseUrl, this.bookKey, page);
            this.total = bookListLoader.getTotalCount();
            this.pageCount = bookListLoader.getPageCount();
            this.loading = false;
        }
        // For example, chapter 23 gives page (22 / 10) + 1 = 3 and position 22 % 10 = 2, the third
        // entry on that page.
        int pos = (i - 1) % 10;
        // Returns false when there is no listing or the position is past its end, such as position
        // 6 on a last page of four chapters.
        if (!(this.books == null || pos >= this.books.length)) {
            // The file name is the title with slashes replaced, plus ".zip". String.valueOf turns
            // a null title into "null".
            this.downloader = new DownloadTask(this.activity, this.books[pos].getUrl(), "/download/" + this.folder, toFileName(String.valueOf(this.books[pos].getTitle())) + ".zip");
            // The save path is recorded and the book opened only if the download starts; otherwise
            // the method returns false.
            if (this.downloader.start()) {
                this.localPath = this.downloader.getSavePath();
                BookOpener opener = new BookOpener();
                opener.setActivity(this.activity);
                // These read localPath, bookKey, folder and limit through the static instance
                // field, not through this object.
                opener.setFile(instance.localPath, null);
                opener.setBookInfo(instance.localPath, instance.bookKey, instance.folder, instance.limit);
                opener.open();
                z = true;
            }
        }
        return z;
    }

    private static String toFileName(String title) {
        // Both slash kinds become underscores, so "A/B\C" becomes "A_B_C".
        return title.replace('/', '_').replace('\\', '_');
    }

    public final void cancelDownload() {
        // Does nothing if no download has been created yet.
        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader.close();
        }
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    public final int getLimit() {
        return this.limit;
    }
}
