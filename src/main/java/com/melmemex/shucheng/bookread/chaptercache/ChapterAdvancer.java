/*
 * Preloads the chapters of one book in the background, one chapter at a time, and keeps counts of
 * what it downloaded. ChapterAdvancer owns a single-thread executor and at most one current
 * PreloadTask. startAdvance replaces that task, continueAdvance extends or restarts it, and
 * shutdown takes everything down. PreloadTask walks chapter indexes from startIndex + 1 up to an
 * end index that it computes from the mode and count. For each index it runs a pooled
 * PooledChapterTask and reports progress to the AdvanceListener. The static counters are shared by
 * every instance and every task until resetStats clears them.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.support.v4.util.Pools;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.preread.menu.PreReadTabPrefs;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.storage.WriteMode;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ChapterAdvancer {

    /**
     * Static counters written on the worker thread by PooledChapterTask.run and read by the
     * getters. Because they are static, they add up every preload since the last resetStats,
     * whichever instance ran it.
     */
    private static int cachedCount = 0;
    private static long cachedBytes = 0;
    private static long estimatedCost = 0;
    /**
     * Passed to each new PreloadTask as its wifiOnly argument when startAdvance runs, so changing
     * it has no effect on a task that already exists.
     */
    private boolean networkAllowed;

    private ExecutorService executor;
    private AdvanceListener listener;
    private BdlChapterStore chapters;
    private PreloadTask loader;
    /**
     * Once stop sets this, every later task starts with reportAll true, so progress is reported
     * whichever pre-read tab is selected.
     */
    private boolean stopped;

    public ChapterAdvancer(String bookId, String chapterId) {
        chapters = new BdlChapterStore(bookId, chapterId);
        // With one worker thread, a replaced task and its successor never run at the same time;
        // the new task waits in the queue until the old loop exits.
        executor = Executors.newSingleThreadExecutor(new AdvancerThreadFactory());
    }

    /**
     * Also rebinds a task that is already running, so the new listener receives the remaining
     * progress calls.
     */
    public final void setListener(AdvanceListener listener) {
        this.listener = listener;
        if (loader != null) {
            loader.setListener(this.listener);
        }
    }

    public final void stop() {
        stopped = true;
        if (loader != null) {
            loader.setReportAll(true);
        }
    }

    public static int getCachedCount() {
        return cachedCount;
    }

    public static long getCachedBytes() {
        return cachedBytes;
    }

    public static long getEstimatedCost() {
        return estimatedCost;
    }

    public static void resetStats() {
        cachedCount = 0;
        cachedBytes = 0;
        estimatedCost = 0;
    }

    public final void setNetworkAllowed(boolean networkAllowed) {
        this.networkAllowed = networkAllowed;
    }

    /**
     * The previous task is only flagged as finished. It stops after the chapter it is working on,
     * because its loop checks the flag once per index.
     */
    public final void startAdvance(int mode, int startIndex, int count) {
        if (loader != null) {
            loader.finish();
            loader = null;
        }
        loader = new PreloadTask(mode, startIndex, count, this.chapters, networkAllowed);
        loader.setListener(listener);
        loader.setReportAll(stopped);
        executor.submit(loader);
    }

    /**
     * Does nothing before the first startAdvance. A finished task has its flag cleared by
     * resetCount and is submitted again, so it restarts from startIndex + 1; chapters whose file
     * already exists are skipped without being counted. A running task only gets a new end index,
     * which its loop reads on the next pass.
     */
    public final void continueAdvance(int count) {
        if (loader != null) {
            if (loader.isFinished()) {
                loader.resetCount(count);
                executor.submit(loader);
            } else {
                loader.resetCount(count);
            }
        }
    }

    /**
     * Order matters here: first the task is flagged so its loop exits, then the executor stops
     * accepting work, then the store is cleared. startAdvance must not be called after this,
     * because it needs the executor that is nulled here.
     */
    public final void shutdown() {
        if (loader != null) {
            loader.finish();
            loader = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
    }

    /**
     * Runnable that caches one chapter index. Instances are reused through a pool that keeps up to
     * 24 of them, so the preload loop does not allocate a new one per chapter.
     */
    static final class PooledChapterTask implements Runnable {

        private static final Pools.SynchronizedPool<PooledChapterTask> POOL =
                new Pools.SynchronizedPool<PooledChapterTask>(24);
        private BdlChapterStore chapters;
        private int index;

        /**
         * Takes a pooled instance, or makes a new one when the pool is empty. Both fields are
         * always overwritten, so nothing from an earlier use carries over.
         */
        public static PooledChapterTask obtain(BdlChapterStore chapters, int index) {
            PooledChapterTask task = POOL.acquire();
            if (task == null) {
                task = new PooledChapterTask();
            }
            task.chapters = chapters;
            task.index = index;
            return task;
        }

        private PooledChapterTask() {
        }

        @Override
        public final void run() {
            // Guards against a null store passed to obtain.
            if (chapters == null) {
                return;
            }
            Chapter chapter = chapters.getChapter(index, WriteMode.NONE);
            if (chapter != null) {
                String chapterPath = chapters.getChapterText(chapter);
                if (TextUtils.isEmpty(chapterPath)) {
                    return;
                }
                File chapterFile = new File(chapterPath);
                // only chapters downloaded by this task are counted
                if (!chapterFile.exists() && !TextUtils.isEmpty(chapters.cacheChapter(chapter))) {
                    // The length is read after cacheChapter has written the file, so it is the
                    // size just stored.
                    long length = chapterFile.length();
                    cachedBytes += length;
                    if (!DownloadFileNames.isOnline()) {
                        // Divides the length by a random factor in [5, 10); for example, 3000
                        // bytes adds more than 300 and up to 600. This is only added while
                        // DownloadFileNames.isOnline() returns false.
                        estimatedCost += (long) (((double) length) / (5.0
                                + (Math.random() * 5.0)));
                    }
                    cachedCount += 1;
                }
            }
        }

        /**
         * The caller must not use the task after this, because the pool may hand it out again.
         */
        public final void recycle() {
            POOL.release(this);
        }
    }

    /**
     * Loop that caches chapters from startIndex + 1 through endIndex. It can be resubmitted after
     * it finishes, and its end index can move while it runs.
     */
    static final class PreloadTask implements Runnable {

        private final int startIndex;
        private final int mode;
        private AtomicInteger count;
        private BdlChapterStore chapters;
        private AdvanceListener listener;
        private boolean wifiOnly;
        private boolean reportAll = false;
        /**
         * Last index to load, inclusive. It is atomic because resetCount and the network-change
         * check update it from outside while run reads it on every pass.
         */
        private final AtomicLong endIndex;
        private final AtomicBoolean networkTipShown;
        private final AtomicBoolean finished;
        /**
         * Whether DownloadFileNames.isOnline() was true when the task was built. run compares it
         * with the current value to spot a change.
         */
        private final boolean online;

        public PreloadTask(int mode, int startIndex, int count, BdlChapterStore chapters,
                boolean wifiOnly) {
            this.mode = mode;
            this.startIndex = startIndex;
            this.count = new AtomicInteger(count);
            this.chapters = chapters;
            this.wifiOnly = wifiOnly;
            online = DownloadFileNames.isOnline();
            endIndex = new AtomicLong(computeEndIndex(online));
            networkTipShown = new AtomicBoolean(false);
            finished = new AtomicBoolean(false);
        }

        public final void setReportAll(boolean reportAll) {
            this.reportAll = reportAll;
        }

        public final void setListener(AdvanceListener listener) {
            this.listener = listener;
        }

        /**
         * Returns min(startIndex + limit, total), or total itself in modes 3 and 4. The limit is
         * 10 in mode 1 and 50 in mode 2. In other modes it is min(2 × count, 50) when online and 2
         * when offline. For example, start 5, count 10, 100 chapters and online gives min(5 + 20,
         * 100) = 25; the same case offline gives 7.
         */
        private long computeEndIndex(boolean online) {
            int limit = 50;
            int mode = this.mode;
            int left = startIndex;
            int right = count.get();
            long total = chapters.getTotalCount();
            switch (mode) {
                case 1:
                    limit = 10;
                    break;
                case 2:
                    break;
                case 3:
                    return total;
                case 4:
                    return total;
                default:
                    limit = online ? Math.min(right * 2, 50) : 2;
                    break;
            }
            total = Math.min(limit + left, total);
            return total;
        }

        @Override
        public final void run() {
            // Loading starts just after startIndex. The loop body always runs at least once, even
            // when endIndex is not above startIndex.
            int index = startIndex + 1;
            if (mode == 3 && !online) {
                ToastUtil.showToast(R.string.lite_tips_preread_all);
            }
            while (true) {
                PooledChapterTask task = PooledChapterTask.obtain(chapters, index);
                task.run();
                task.recycle();
                // Progress is sent when stop was called or the first pre-read tab is not selected.
                // For example, start 5 and end 7 gives (1, 2) and then (2, 2).
                if (listener != null && (reportAll || !PreReadTabPrefs.isFirstTab())) {
                    listener.onProgress(index - startIndex, endIndex.get() - startIndex);
                }
                index++;
                boolean online = DownloadFileNames.isOnline();
                // If the task started online and is now offline while the last pre-read tab index
                // is 3, this happens once per task: the tab index is reset to 0, the end index is
                // recomputed with the offline limit, and a toast is shown.
                if (this.online && !online) {
                    if (PreReadTabPrefs.getLastPreReadTabIndex() == 3) {
                        if (networkTipShown.compareAndSet(false, true)) {
                            PreReadTabPrefs.setLastPreReadTabIndex(0);
                            endIndex.set(computeEndIndex(online));
                            ToastUtil.showToast(R.string.lite_tips_preread_network_changed);
                        }
                    }
                }
                // In mode 4, losing Wi-Fi ends the task. The finished flag makes the check below
                // break the loop, so onStopped fires once.
                if (mode == 4 && !DownloadFileNames.isWifiConnected()) {
                    finish();
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
                // The end index is read again on every pass, so resetCount or a network change can
                // lengthen or shorten a loop that is already running.
                if (index > endIndex.get() || finished.get()) {
                    break;
                }
            }
            // Marks the task finished, which tells continueAdvance that it must resubmit the task
            // rather than just extend it.
            finish();
        }

        public final void resetCount(int newCount) {
            count.set(newCount);
            // Keeps the online limits if the task started online and the network tip has not
            // fired, or if DownloadFileNames.isOnline() is true now.
            boolean online = (this.online && !networkTipShown.get()) || DownloadFileNames.isOnline();
            endIndex.set(computeEndIndex(online));
            // Clearing the flag lets a resubmitted run loop again, and keeps a running loop from
            // stopping at its next check.
            if (finished.get()) {
                finished.compareAndSet(true, false);
            }
        }

        public final boolean isFinished() {
            return finished.get();
        }

        public final void finish() {
            finished.compareAndSet(false, true);
        }
    }

    /**
     * onProgress receives the number of chapters handled and the span endIndex − startIndex.
     * onStopped is called only when a mode 4 task finds no Wi-Fi.
     */
    public interface AdvanceListener {

        void onStopped();

        void onProgress(int n, long total);
    }

    /**
     * Creates the single worker thread under a fixed name, in the security manager's thread group
     * when one is installed, otherwise in the caller's group.
     */
    static final class AdvancerThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        private final String threadName;

        AdvancerThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            threadName = "BdlChapterAdvancer";
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the platform default. Daemon is forced off and priority to
            // 5 (Thread.NORM_PRIORITY), because a new Thread otherwise inherits both from the
            // thread that created it.
            Thread thread = new Thread(group, runnable, threadName, 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }
}
