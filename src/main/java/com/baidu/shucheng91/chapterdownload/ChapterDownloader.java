/*
 * Finds a chapter in a list and makes its text available as a local file. There are three
 * outcomes: reuse an already unpacked file, download and unpack the archive, or, for a chapter
 * flagged as downloaded, return a status-13 result that carries the book data. downloadChapterById
 * picks the chapter, and downloadChapter does the file and network work under a per-instance lock.
 * That lock keeps two calls on one downloader from writing the same paths at once. Every outcome
 * is reported as a DownloadResult status.
 */
package com.baidu.shucheng91.chapterdownload;

import android.app.Activity;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterFetcher;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.net.URLEncoder;

public final class ChapterDownloader {
    /**
     * A zero-length array used only as the monitor for downloadChapter; since it is per instance,
     * separate ChapterDownloader objects do not block one another.
     */
    private byte[] lock;
    private Activity activity;
    private int bookType;

    public ChapterDownloader(Activity activity, int bookType) {
        this.lock = new byte[0];
        this.activity = activity;
        this.bookType = bookType;
    }

    /**
     * Linear scan in which the first chapter whose getFileSize equals chapterId wins and later
     * duplicates are ignored; with no match the result has status 7 and no chapter set.
     */
    public final DownloadResult downloadChapterById(ChapterFetcher book, BookInfo[] chapters, int chapterId) {
        BookInfo chapter = null;
        for (BookInfo candidate : chapters) {
            if (candidate.getFileSize() != chapterId)
                continue;
            chapter = candidate;
            break;
        }
        DownloadResult result;
        if (chapter == null) {
            result = new DownloadResult();
            result.setStatus(7);
        } else {
            result = this.downloadChapter(book, chapter, chapters);
        }
        return result;
    }

    private DownloadResult downloadChapter(ChapterFetcher book, BookInfo chapter, BookInfo[] chapters) {
        String zipPath;
        String txtPath;
        synchronized (this.lock) {
            DownloadResult downloadResult = new DownloadResult();
            downloadResult.setChapter(chapter);
            // Paths are relative and are resolved by FileResolver; for example, filePath "b1" with
            // name "p.gif" gives zipPath and txtPath both "/download/b1/p.gif", so a gif is
            // treated as already final.
            String dirPath = "/download/" + chapter.getFilePath() + "/";
            String fileName = chapter.getCoverUrl();
            if (fileName.endsWith(".gif")) {
                zipPath = dirPath + fileName;
                txtPath = zipPath;
            } else {
                zipPath = dirPath + (fileName + BookInfo.zipSuffix());
                // the unpacked chapter is looked up under the archive's path with a .txt ending
                txtPath = zipPath.replace(".zip", ".txt");
            }
            // The encoder turns spaces into '+', which are swapped for %20 so the name fits a URL
            // path; "Chapter 1" becomes "Chapter+1", then "Chapter%201".
            String encodedName = URLEncoder.encode(chapter.getAuthor());
            String chapterUrl = book.getFreeUrl() + encodedName.replace("+", "%20");
            // An unpacked file already on disk ends the work here with status 6 and its resolved
            // local path as content, with no network call.
            if (FileResolver.exists(txtPath)) {
                downloadResult.setStatus(6);
                txtPath = FileResolver.getLocalPath(txtPath);
                downloadResult.setContent(txtPath);
                downloadResult.setUrl(chapterUrl);
            } else if (!chapter.isDownloaded()) {
                ResultMessage resultMessage = DownloadFileNames.getDownloader(DownloadApi.RequestMethod.get).download(chapterUrl, zipPath);
                // Only code 0 counts as success; a null message or any other code gives status 8
                // and leaves extraction untouched.
                if (resultMessage != null && resultMessage.getCode() == 0) {
                    String extractedPath = ChapterLoader.extractChapterFile(zipPath, chapter.getCoverUrl());
                    // A failed extraction deletes the downloaded archive, so the next call
                    // downloads it again instead of retrying a bad file; the status is 12.
                    if (extractedPath == null) {
                        zipPath = FileResolver.resolvePath(zipPath);
                        File file = new File(zipPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        downloadResult.setStatus(12);
                    } else {
                        downloadResult.setStatus(6);
                        downloadResult.setContent(extractedPath);
                        downloadResult.setUrl(chapterUrl);
                    }
                } else {
                    downloadResult.setStatus(8);
                }
            } else {
                // A chapter flagged as downloaded but with no unpacked file gets a separate result
                // (status 13) holding the book, the chapter list and the archive path; purchasable
                // defaults to true when book is null.
                DownloadResult pendingResult = new DownloadResult();
                pendingResult.setBook(book);
                pendingResult.setPurchasable(book != null ? book.isCacheEnabled() : true);
                pendingResult.setChapter(chapter);
                pendingResult.setChapters(chapters);
                pendingResult.setContent(zipPath);
                pendingResult.setStatus(13);
                return pendingResult;
            }
            return downloadResult;
        }
    }
}
