/*
 * Sends chapter statistics to the server in the background. reportChapterStat wraps its arguments
 * in a StatTask and submits it to a single-thread executor, so reports run one at a time, in
 * submission order, on a non-daemon thread named BdlChapterStat. Each task builds the chapter and
 * site query, signs it into a URL and fetches it with the shared cache, and it logs only on
 * success. The single instance lives in a holder class.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.net.response.model.ChapterInfo;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ChapterStatReporter {
    /**
     * Holder idiom: the JVM initializes the nested class, and with it the instance, lazily and
     * once.
     */
    static final class InstanceHolder {
        static final ChapterStatReporter instance = new ChapterStatReporter( (byte) 0);
    }

    private ExecutorService executor;

    static final class StatTask implements Runnable {
        private final long userId;
        private final String bookId;
        private final String chapterId;
        private final ChapterInfo chapterInfo;
        private final int statType;

        public StatTask(long uid, String bid, String chapter, ChapterInfo info, int action) {
            userId = uid;
            bookId = bid;
            chapterId = chapter;
            chapterInfo = info;
            statType = action;
        }

        @Override
        public final void run() {
            // The report is skipped entirely when either id is null or empty, or when there is no
            // chapter info. Failed or null results are dropped without logging.
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId) && chapterInfo != null) {
                String chapterSiteParams = UrlBuilder.chapterSiteParams(bookId, chapterId, chapterInfo.siteId, chapterInfo.siteName, String.valueOf(chapterInfo.chapterIndex), statType);
                String signedUrl = UrlBuilder.signedUrl(RecordCacheOps.getName(), 13006, chapterSiteParams);
                ParseResult fetchPtlAction = Fetcher.fetchPtlAction(CacheManager.getCache(), userId, signedUrl);
                if (fetchPtlAction != null && fetchPtlAction.success) {
                    ErrorLogger.error("$$$ Chapter Stat $$$");
                }
            }
        }
    }

    static final class StatThreadFactory implements ThreadFactory {
        private final ThreadGroup threadGroup;
        private final String threadName;

        StatThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            this.threadGroup = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.threadName = "BdlChapterStat";
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // A stack size of 0 lets the VM choose, and every thread gets the same name.
            Thread thread = new Thread(this.threadGroup, runnable, this.threadName, 0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }

    /* synthetic */ ChapterStatReporter(byte b) {
        this();
    }

    private ChapterStatReporter() {
        this.executor = Executors.newSingleThreadExecutor(new StatThreadFactory());
    }

    /**
     * A null executor drops the report without notice. The call returns at once and does not wait
     * for the request.
     */
    public final void reportChapterStat(long userId, String bookId, String chapterId, ChapterInfo chapterInfo, int statType) {
        if (this.executor != null) {
            this.executor.submit(new StatTask(userId, bookId, chapterId, chapterInfo, statType));
        }
    }
}
