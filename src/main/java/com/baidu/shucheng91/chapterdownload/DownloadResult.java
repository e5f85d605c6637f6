/*
 * Mutable carrier for the outcome of one chapter download. ChapterDownloader fills it with a
 * status, a content path and the chapter URL, and for status 13 also the book and chapter list. It
 * also holds caller-side state such as a dialog, a loading flag and a cancel flag. No
 * synchronization is done, so readers and writers must share a thread or coordinate themselves.
 */
package com.baidu.shucheng91.chapterdownload;

import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterFetcher;
import com.fenlatra.lite.dialog.DialogBuilder;

public final class DownloadResult {
    private DialogBuilder dialog;
    /**
     * Public and starts false; nothing in this class changes it after construction.
     */
    public boolean finished;
    private boolean cancelled;
    private boolean loading;
    private ChapterFetcher book;
    private BookInfo chapter;
    private BookInfo[] chapters;
    /**
     * A readable local file path for status 6, or the archive path for status 13.
     */
    private String content;
    /**
     * ChapterDownloader sets 6 when content is ready, 7 when no chapter matched, 8 when the
     * download failed, 12 when extraction failed and 13 for a flagged-downloaded chapter without
     * an unpacked file.
     */
    private int status;
    private String title;
    private String url;
    private boolean purchasable;
    private int chapterId;
    private int total;
    private DialogBuilder.AlertDialogBuilder dialogListener;

    public DownloadResult() {
        this.finished = false;
        this.cancelled = false;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final DialogBuilder.AlertDialogBuilder getDialogListener() {
        return this.dialogListener;
    }

    public final int getChapterId() {
        return this.chapterId;
    }

    public final void setChapter(BookInfo chapter) {
        this.chapter = chapter;
    }

    public final void setChapters(BookInfo[] chapters) {
        this.chapters = chapters;
    }

    public final void setBook(ChapterFetcher book) {
        this.book = book;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getTotal() {
        return this.total;
    }

    public final DialogBuilder getDialog() {
        return this.dialog;
    }

    public final void setDialog(DialogBuilder dialog) {
        this.dialog = dialog;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setPurchasable(boolean purchasable) {
        this.purchasable = purchasable;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Cancellation is one-way: nothing here clears the flag once set.
     */
    public final void cancel() {
        this.cancelled = true;
    }
}
