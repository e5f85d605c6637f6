/*
 * Background thread that pauses 500 ms, then walks up to five chapters after startIndex so their
 * content is ready before it is read. A target past the last entry of the page snapshot makes it
 * fetch the next catalogue page through the parent's prefetcher, which only fills the disk cache.
 * Otherwise it downloads the matching entry when that entry is not yet downloaded, is paid, or is
 * the first target while CommonUtils.getPurchaseNoHint() is false. It stops at the parent's total
 * or when cancelled.
 */
package com.baidu.shucheng91.zone.novelzone;

import com.baidu.shucheng91.chapterdownload.ChapterDownloader;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class PrefetchTask extends ChapterLoader.PrefetchThread {
    private final ChapterLoader parent;
    
    private final ChapterDownloader pageCache;
    private final int startIndex;
    private final boolean forceRefresh;
    
    PrefetchTask(ChapterLoader parent, int newstart, ChapterDownloader downloader, boolean refresh) {
        parent.super();
        this.parent = parent;
        startIndex = newstart;
        pageCache = downloader;
        forceRefresh = refresh;
    }

    @Override
    public void run() {
        try {
            sleep(500);
        } catch (InterruptedException e) {
            ErrorLogger.debug(e);
        }
        int startIndex = this.startIndex;
        // A snapshot, so a page loaded in the meantime does not change which entries this run
        // looks at.
        BookInfo[] loadedChapters = this.parent.chapters;
        
        // Fixed for the whole run, so several targets past the page all fetch the same next page.
        int page = this.parent.loadedPage + 1;
        
        for (int count = 0; count < 5; count++) {
            if (cancelled)
                break;
            
            int target = startIndex + count + 1;
            if (target >= this.parent.totalChapters)
                break;
            
            if (target > loadedChapters[loadedChapters.length - 1].getFileSize()) {
                String url = ChapterLoader.buildChapterUrl(this.parent.baseUrl, null, this.parent.bookPath, this.parent.siteId, this.parent.catalogType, page);
                try {
                    this.parent.prefetcher.fetchChapter(url, this.parent.siteId, false);
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
            } else {
                BookInfo info = null;
                for (BookInfo element : loadedChapters) {
                    if (element.getFileSize() == target) {
                        info = element;
                        break;
                    }
                }
                if (info != null && (!info.isDownloaded()
                        || this.parent.isChapterPaid(info) || (count <= 0 && !CommonUtils.getPurchaseNoHint())))
                    pageCache.downloadChapterById(this.parent.fetcher, loadedChapters, target);
            }
        }
    }
}
