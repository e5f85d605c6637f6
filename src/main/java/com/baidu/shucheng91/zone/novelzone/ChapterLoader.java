/*
 * Keeps one book's catalogue in pages of 20 entries and turns a chapter index into a downloaded
 * chapter. It also has static helpers that open a local chapter file in a reader screen, chosen by
 * the file's extension. create makes the single static instance that getInstance returns and reset
 * clears. loadChapter finds the page for an index, loads it through loadPage and fetcher, and
 * numbers each entry with its absolute index. It then either starts a PrefetchTask or downloads
 * the chapter at once with ChapterDownloader.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.chapterdownload.ChapterDownloader;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.common.VipUrlBuilder;
import com.baidu.shucheng91.common.statistics.ActionStatistics;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.payment.PaymentHelper;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.ResTypeParser;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class ChapterLoader {
    /**
     * The one running prefetch across all instances. It is cancelled or replaced only while
     * holding prefetchLock.
     */
    private static PrefetchThread currentPrefetch;
    private static byte[] prefetchLock = new byte[0];
    /**
     * The 1-based number of the page held in chapters, 0 until a page loads.
     */
    int loadedPage;
    String catalogType;
    private int chapterIndex;
    private boolean loading = false;
    private PrefetchThread[] prefetchThreads = null;
    private String pendingPath;
    private Set<String> paidKeys;
    private boolean complete;
    
    private static ChapterLoader instance = null;
    
    /**
     * Entries of the current catalogue page; null before the first load and after a failed one.
     */
    BookInfo[] chapters = null;
    String bookPath;
    String baseUrl;
    String siteId;
    /**
     * The total reported by the last parsed page. A value of 0 means unknown, and loadChapter then
     * skips its range checks.
     */
    int totalChapters;
    ChapterFetcher fetcher;
    
    /**
     * A second fetcher, so fetching the next page ahead of time parses into its own fields and
     * leaves fetcher's URLs and totals for the current page untouched.
     */
    ChapterFetcher prefetcher;

    private ChapterLoader(String chapterPath, String baseUrl, String catalogType, String siteId) {
        bookPath = chapterPath;
        this.baseUrl = baseUrl;
        this.catalogType = catalogType;
        this.siteId = siteId;
        fetcher = new ChapterFetcher();
        prefetcher = new ChapterFetcher();
        totalChapters = 0;
    }
    
    public static ChapterLoader create(String chapterPath, String baseUrl, String catalogType, String siteId) {
        instance = new ChapterLoader(chapterPath, baseUrl, catalogType, siteId);
        return instance;
    }

    public static ChapterLoader getInstance() {
        if (instance != null)
            return instance;
        return null;
    }
    
    /**
     * Looks up the paid chapter ids once. A failure leaves paidKeys null, so the lookup is tried
     * again on the next call.
     */
    private Set<String> loadPaidKeys() {
        if (paidKeys == null) {
            try {
                paidKeys = PaymentHelper.fetchChapterIds(bookPath, ResTypeParser.parseResType(baseUrl), false);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        return paidKeys;
    }
    
    /**
     * A chapter counts as paid when either its description or its key is among the ids; the answer
     * is false when the ids could not be loaded.
     */
    public final boolean isChapterPaid(BookInfo chapterInfo) {
        Set<String> keys = loadPaidKeys();
        return chapterInfo != null && keys != null
                && (keys.contains(chapterInfo.getDescription()) || keys.contains(chapterInfo.getKey()));
    }
    
    /**
     * Only .txt, .zip and .gif paths open anything; any other path returns with no effect. For
     * .txt, a history row for the same file supplies the resume position from columns 2 and 3.
     */
    public static void openBook(Activity context, String localPath, int chapter, String siteId, String bookId, String str) {
        Bundle extras = new Bundle();
        if(localPath.endsWith(".txt")) {
            Intent intent = new Intent(context, TextViewerActivity.class);
            extras.putString("absolutePath", localPath);
            HistoryDb historyDb = new HistoryDb();
            historyDb.openDatabase();
            Cursor cursor = historyDb.queryHistoryByFileName(localPath);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                extras.putLong("location", cursor.getLong(2));
                extras.putInt("sectOffset", cursor.getInt(3));
            }
            if (cursor != null)
                cursor.close();
            historyDb.closeDatabase();
            extras.putString("from", str);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(extras);
            context.startActivity(intent);
        } else if (localPath.endsWith(".zip")) {
            Intent intent = null;
            try {
                // A null intent or an IOException means the archive cannot be opened, so nothing
                // is started.
                intent = ZipCompressFile.buildOpenIntent(context, localPath, extras);
                if(intent == null) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            context.startActivityForResult(intent, 0);
        } else if (localPath.endsWith(".gif")) {
            Intent intent = new Intent(context, VipImage.class);
            intent.putExtra("absolutePath", localPath);
            intent.putExtra("from", str);
            intent.putExtra("ro", true);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }
    
    /**
     * Like openBook but without the history lookup. A text file is reloaded in place when the
     * caller is already the text viewer; otherwise a new screen starts.
     */
    public static void openBookWithOptions(Activity context, String localPath, int chapter, String siteId, String bookId, String str, String primevalUrl, String returnMsg, boolean autoScroll, int autoPlaybook, int jumpState) {
        Bundle extras = new Bundle();
        if (localPath.endsWith(".txt")) {
            Intent intent = new Intent(context, TextViewerActivity.class);
            extras.putString("absolutePath", localPath);
            extras.putBoolean("key_auto_scroll", autoScroll);//用于设置是否自动阅读
            extras.putInt("key_auto_playbook", autoPlaybook);//用于设置默认听书开始

            extras.putString("from", str);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            extras.putString("key_primeval_url", primevalUrl);
            extras.putInt("key_jump_state", jumpState);

            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtra("returnMsg", returnMsg);
            intent.putExtras(extras);
            if (context != null && context instanceof TextViewerActivity) {
                ((TextViewerActivity) context).reloadWithIntent(null, intent);
            } else {
            context.startActivity(intent);
            }
        } else if (localPath.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(context, localPath, extras);
                if(intent == null) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            context.startActivityForResult(intent, 0);
        } else if (localPath.endsWith(".gif")) {
            Intent intent = new Intent(context, VipImage.class);
            intent.putExtra("absolutePath", localPath);
            intent.putExtra("from", str);
            intent.putExtra("ro", true);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            extras.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }
    
    /**
     * Routes the same way as openBookWithOptions, except that .NDE files also go to the text
     * viewer. The in-place reload is chosen by CommonUtils.isTextViewerActivity, and the cast
     * relies on that check.
     */
    public static void openBookIfAvailable(Activity context, String localPath, int chapter, String siteId, String bookId, String str, String primevalUrl, boolean autoScroll, int jumpState, int autoPlaybook) {
        Bundle extras = new Bundle();
        if (localPath.endsWith(".txt")||localPath.endsWith(".NDE")) {
            Intent intent = new Intent(context, TextViewerActivity.class);
            extras.putString("absolutePath", localPath);
            extras.putBoolean("key_auto_scroll", autoScroll);
            extras.putInt("key_jump_state", jumpState);
            extras.putInt("key_auto_playbook", autoPlaybook);//用于设置默认听书开始
            extras.putString("from", str);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            extras.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(extras);
            if (CommonUtils.isTextViewerActivity(context)) {
                ((TextViewerActivity) context).reloadWithIntent(null, intent);
            } else {
                context.startActivity(intent);
            }
        } else if (localPath.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(context, localPath, extras);
                if(intent == null) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            context.startActivityForResult(intent, 0);
        } else if (localPath.endsWith(".gif")) {
            Intent intent = new Intent(context, VipImage.class);
            intent.putExtra("absolutePath", localPath);
            intent.putExtra("from", str);
            intent.putExtra("ro", true);
            extras.putInt("chapterIndex", chapter);
            extras.putString("siteID", siteId);
            extras.putString("bookID", bookId);
            extras.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }
    
    /**
     * Drops only the static reference, so loaders already handed out keep working. getInstance
     * returns null until create runs again.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * cancel only sets a flag and stops nothing by itself; PrefetchTask checks the flag before
     * each chapter.
     */
    class PrefetchThread extends Thread {
        public boolean cancelled = false;
        
        public final void cancel() {
            cancelled = true;
        }
    }
    
    /**
     * Fetches one catalog page into chapters. A call made while another is still running returns
     * at once without fetching. If the fetch throws, or gives null, chapters is null and
     * loadedPage is unchanged.
     */
    private void loadPage(int page, boolean refresh) {

        if (!loading) {
            loading = true;
            // For an empty base or type "11", the URL is built for this page and stored back in
            // baseUrl, where later calls and getBaseUrl see it.
            if (TextUtils.isEmpty(baseUrl) || "11".equals(catalogType)) {
                baseUrl = VipUrlBuilder.buildVipUrl(bookPath, siteId, catalogType, page);
            }
            StringBuffer url = new StringBuffer(baseUrl);
            // pi and ps are added only when the URL lacks them, so a base URL that sets its own
            // page keeps it, while show=binary is always appended. Example: page 3 adds pi=3 and
            // ps=20.
            if (url.indexOf("&pi=") < 0 && url.indexOf("?pi=") < 0) {
                UrlUtils.appendParam(url, "pi", page + "");
            }
            if (url.indexOf("&ps=") < 0 && url.indexOf("?ps=") < 0) {
                UrlUtils.appendParam(url, "ps", "" + 20);
            }
            UrlUtils.appendParam(url, "show", "binary");
            
            try {
                chapters = fetcher.fetchChapter(url.toString(), siteId, refresh);
            } catch (Exception e) {
                ErrorLogger.error(e);
                chapters = null;
            }
            
            if (chapters != null) {
                loadedPage = page;
            }
            
            // Copied even when the fetch failed, so these keep whatever the fetcher last parsed.
            totalChapters = fetcher.getStatus();
            complete = fetcher.isFetchComplete();
            
            loading = false;
        }
    }
    
    /**
     * Returns null on the asynchronous path, and whenever the index lies past the known total or
     * past the end of its page. On the synchronous path it returns the download result, cancelled
     * when a special entry redirected the request. The running prefetch is cancelled first, so it
     * never competes with the new request.
     */
    public final synchronized DownloadResult loadChapter(Activity activity, int chapterIndex, boolean sync, boolean refresh, boolean authorMode, boolean prefetch, boolean showLoading) {
        synchronized (prefetchLock) {
            if (currentPrefetch != null) {
                currentPrefetch.cancel();
                currentPrefetch = null;
            }
        }
        
        this.chapterIndex = chapterIndex;
        // Example: index 45 gives page 3 and position 5 within it.
        int page = chapterIndex / 20 + 1;
        int internal = chapterIndex % 20;
        
        String url = buildChapterUrl(baseUrl, null, bookPath, siteId, catalogType, page);
        
        // A reload is forced when nothing is loaded. It is also forced when the index looks out of
        // range for the current data and the page's cache file is more than 60000 ms old; a
        // missing path counts as very old. Looking up the path can itself download the page while
        // online.
        boolean mustLoad = false;
        if (chapters == null)
            mustLoad = true;
        else if (totalChapters != 0 && (this.chapterIndex >= totalChapters || this.chapterIndex % 20 > chapters.length - 1)) {
            // Reload when the cached catalog page is older than one minute
            long now = System.currentTimeMillis();
            String cachedPath = fetcher.downloadChapterFile(url, siteId, false);
            mustLoad = now - (TextUtils.isEmpty(cachedPath) ? 0L : new File(cachedPath).lastModified()) > 60000L;
        }
        if (page != loadedPage || mustLoad) {
            // When the index is past the known total and on another page, the loaded page is
            // fetched again first so the total can grow. Example: with total 40, index 45 and page
            // 2 loaded, page 2 is reloaded, and null is returned if the total stays 40.
            if (page != loadedPage && totalChapters != 0 && chapterIndex >= totalChapters) {
                loadPage(loadedPage, mustLoad);
                if (totalChapters != 0 && this.chapterIndex >= totalChapters) {
                    pendingPath = null;
                    return null;
                }
            }
            // mustLoad becomes loadPage's refresh flag, which bypasses the cache expiry.
            loadPage(page, mustLoad);
        }
        
        ActionStatistics.record("chapterIndex=" + chapterIndex);
        ActionStatistics.record("currentRead=" + internal);
        
        boolean needReload = false;

        // The first entry marked special takes over the request. Its position becomes the chapter
        // index, loadedPage comes from the entry, and the result is cancelled before it is
        // returned.
        if (chapters != null) {
            ActionStatistics.record("RObc.length=" + chapters.length);
            for (int index = 0; index <= chapters.length - 1; index++) {
                if (!chapters[index].isSpecial()) {
                    continue;
                } else {
                    if (chapterIndex > 0 && !mustLoad) {
                        loadPage(index / 20 + 1, !mustLoad);
                    }
                    page = index / 20 + 1;
                    internal = index % 20;
                    this.chapterIndex = index;
                    loadedPage = chapters[index].getPageNum();
                    chapterIndex = index;
                    needReload = true;
                    break;
                }
            }
        }
        
        DownloadResult result = null;
        
        if (!sync) {
            if (chapters != null) {
                // Each entry gets its absolute chapter index as its file size: chapterIndex -
                // internal + index. With index 45 and position 5, entry 0 gets 40 and entry 7 gets
                // 47. PrefetchTask finds chapters by this number.
                for (int index = 0; index <= chapters.length - 1; index++) {
                    chapters[index].setBookName(bookPath);
                    chapters[index].setFilePath(siteId);
                    chapters[index].setPageNum(page);
                    if (index <= internal) {
                        chapters[index].setFileSize(chapterIndex - (internal - index));
                    } else {
                        chapters[index].setFileSize(chapterIndex + (index - internal));
                    }
                }
                if (internal < chapters.length) {
                    ChapterDownloader downloader = new ChapterDownloader(activity, ResTypeParser.parseResType(baseUrl));
                    // Outside author mode the prefetch starts one lower, so the requested chapter
                    // itself is among the five it handles.
                    if (prefetch || showLoading)
                        startPrefetch(downloader, refresh, authorMode ? this.chapterIndex : this.chapterIndex - 1);
                }
                // The asynchronous path always gives the caller null, whether or not a prefetch
                // started.
                return null;
            } else {
                return null;
            }
        }
        
        if (chapters != null) {
            for (int index = 0; index <= chapters.length - 1; index++) {
                chapters[index].setBookName(bookPath);
                chapters[index].setFilePath(siteId);
                chapters[index].setPageNum(page);
                if (index <= internal) {
                    chapters[index].setFileSize(chapterIndex - (internal - index));
                } else {
                    chapters[index].setFileSize(chapterIndex + (index - internal));
                }
            }
            // The index lies past the end of this page, so there is nothing to download.
            if (internal > chapters.length - 1) {
                pendingPath = null;
                return null;
            }
            
            ChapterDownloader downloader = new ChapterDownloader(activity, ResTypeParser.parseResType(baseUrl));
            result = downloader.downloadChapterById(fetcher, chapters, chapterIndex);
            result.setLoading(showLoading);
            
            // Only a result with status 6 keeps its content as pendingPath and prefetches the
            // following chapters; any other result clears pendingPath.
            if (result.getStatus() == 6 && (prefetch || showLoading)) {
                pendingPath = result.getContent();
                startPrefetch(downloader, refresh, this.chapterIndex);
            } else {
                pendingPath = null;
            }
        }
        
        if (needReload) {
            result.cancel();
        }
        
        return result;
    }
    
    /**
     * Does not cancel the old thread; loadChapter has already done that before getting here.
     */
    private void startPrefetch(ChapterDownloader downloader, boolean refresh, int newstart) {
        synchronized (prefetchLock) {
            currentPrefetch = new PrefetchTask(this, newstart, downloader, refresh);
            currentPrefetch.start();
        }
    }
    
    public final BookInfo[] getChapters() {
        return chapters;
    }
    
    public final int getLoadedPage() {
        return loadedPage;
    }
    
    public final String getSiteId() {
        return siteId;
    }
    public final String getBookPath() {
        return bookPath;
    }
    
    public final int getTotalChapters() {
        return totalChapters;
    }

    public final int getChapterCount() {
        return getTotalChapters();
    }
    
    public final boolean isComplete() {
        return complete;
    }
    
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
    
    /**
     * Returns the path in the form it was given, not the absolute one, or null when nothing exists
     * on disk. For a .zip name the extracted .txt is preferred, then the .gif.
     */
    public static synchronized String resolveLocalFile(String localPath) {
        // ".zip file, test .txt first, then test .gif."
        if (localPath.endsWith(".zip")) {
            String txtPath = localPath.replace(".zip", ".txt");
            String absolutePath = FileResolver.toAbsolutePath(txtPath);
            boolean fileExists = new File(absolutePath).exists();
            if (fileExists) {
                return txtPath;
            }
            localPath = localPath.replace(".zip", ".gif");
            absolutePath = FileResolver.toAbsolutePath(localPath);
            fileExists = new File(absolutePath).exists();
            if (fileExists) {
                return localPath;
            }
        } else {
            String absolutePath = FileResolver.toAbsolutePath(localPath);
            boolean fileExists = new File(absolutePath).exists();
            if (fileExists) {
                return localPath;
            }
        }
        return null;
    }
    
    /**
     * Builds the same URL that loadPage fetches, but never stores the VIP URL in baseUrl; when a
     * book is given, a VIP URL becomes its local path. loadChapter uses it to find the page's
     * cache file, and PrefetchTask uses it to fetch the next page.
     */
    public static String buildChapterUrl(String baseUrl, Book book, String bookPath, String sortId, String catalogType, int page) {
        String url;
        if (TextUtils.isEmpty(baseUrl) || "11".equals(catalogType)) {
            url = VipUrlBuilder.buildVipUrl(bookPath, sortId, catalogType, page);
            if (book != null) {
                book.setLocalPath(url);
            }
        } else {
            StringBuffer fileUrl = new StringBuffer(baseUrl);
            if (fileUrl.indexOf("&pi=") < 0 && fileUrl.indexOf("?pi=") < 0) {
                UrlUtils.appendParam(fileUrl, "pi", page + "");
            }
            if (fileUrl.indexOf("&ps=") < 0 && fileUrl.indexOf("?ps=") < 0) {
                UrlUtils.appendParam(fileUrl, "ps", "" + 20);
            }
            UrlUtils.appendParam(fileUrl, "show", "binary");
            url = fileUrl.toString();
        }
        return url;
    }
    
    /**
     * Unpacks a .zip chapter next to the archive and returns what decompress gives; other paths
     * come back unchanged. The output name is fileDir plus the first entry's name from its first
     * dot. Example: entry "12.txt" with fileDir "c5" gives "c5.txt" in the archive's folder. A
     * .gif output takes the archive's own name instead.
     */
    public static String extractChapterFile(String chapterFile, String fileDir) {
        if (chapterFile.endsWith(".zip")) {
            ResourcePath fileInfo = FileResolver.resolve(CommonUtils.unescapeText(chapterFile), 0L);
            String rawfilePath = fileInfo.exists ? fileInfo.existingPath : fileInfo.defaultPath;
            ZipCompressFile zipFile = new ZipCompressFile(rawfilePath);
            String deFileName;
            try {
                String entryName = (String) zipFile.listEntries().get(0);
                int pointIndex = entryName.indexOf(".");
                deFileName = fileDir + entryName.substring(pointIndex);
                
                int startIndex = rawfilePath.lastIndexOf("/");
                deFileName = rawfilePath.substring(0, startIndex) + "/" + deFileName;
            } catch (Exception e) {
                ErrorLogger.error("deCompressZip error @@@@@@@@@");
                return "";
            }
            if (deFileName.endsWith(".gif")) {
                deFileName = rawfilePath.replace(".zip", ".gif");
            }
            String deCompressZip = zipFile.decompress(deFileName, true);
            return deCompressZip;
        }
        return chapterFile;
    }
}
