/*
 * Bound service that splits a book into chapters and reports the outcome. onBind reads the book
 * path, chapter name, code and request from the intent, derives the working file path, hands
 * splitHandler to the shared static splitter and returns a binder. Static helpers clamp progress
 * and forward it to the registered client, report completion with the request code, and record
 * success or failure in the chaptersplitstate table. cancelSplit and onDestroy stop and clear the
 * splitter, which makes isSplitting return false.
 */
package com.melmemex.shucheng.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.shucheng91.common.db.DbHelper;
import com.baidu.shucheng91.common.db.SqlUtil;
import com.nd.android.pandareaderlib.book.BookReader;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;

import java.util.Locale;

public class SmartSplitChapter extends Service {
    /**
     * These are static, so a cancellation and the running splitter outlive any one bound instance.
     * Nothing in this class resets cancelled once cancelSplit sets it.
     */
    static boolean cancelled = false;
    static ChapterSplitter splitter = null;
    String bookPath;
    int code;
    String chapterName;
    Handler splitHandler;
    Handler uiHandler;
    SplitChapterClient progressListener;
    String tempPath;
    /**
     * Holds the first character of each entry in the chapter_ch string array, filled in onBind,
     * with room for five entries.
     */
    private char[] chapterMarkers;
    DbHelper dbHelper;
    BookReader reader;
    SmartSplitChapterService.SmartSplitChapterStub binder;
    boolean finished;
    int progress;
    int request;

    public SmartSplitChapter() {
        this.chapterMarkers = new char[5];
        this.dbHelper = new DbHelper();
        this.reader = null;
        this.finished = false;
        this.request = 0;
        this.progress = 0;
        this.uiHandler = new NoOpHandler(this);
        this.splitHandler = new ProgressHandler(this);
        this.binder = new SplitCallbackStub(this);
    }

    static void markFinished(SmartSplitChapter chapter) {
        chapter.finished = true;
    }

    static void resetProgress(SmartSplitChapter chapter) {
        chapter.progress = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reattaching the handler lets a splitter that is already running report to this instance.
        if (splitter != null) {
            splitter.setHandler(this.splitHandler);
        }
        String[] stringArray = getResources().getStringArray(R.array.chapter_ch);
        for (int i = 0; i < stringArray.length; i++) {
            this.chapterMarkers[i] = stringArray[i].charAt(0);
        }
        this.bookPath = intent.getExtras().getString("absolutePath");
        this.chapterName = intent.getExtras().getString("chapterName");
        String path = this.bookPath;
        String name = this.chapterName;
        // Example: "Book.TXT" is used as it is. "a.zip" or "a.rar" with chapter name "c1" maps to
        // the resolved /temp/c1. Any other extension leaves tempPath unchanged.
        if (path.toLowerCase(Locale.getDefault()).endsWith(".txt")) {
            this.tempPath = path;
        } else if (path.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
            this.tempPath = FileResolver.resolvePath("/temp/" + name);
        } else if (path.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
            this.tempPath = FileResolver.resolvePath("/temp/" + name);
        }
        this.code = intent.getExtras().getInt("code");
        this.request = intent.getExtras().getInt("request");
        ErrorLogger.debug("$$  **** SmartSplitChapter onBind ****");
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Detaching the handler and the listener stops progress from reaching a client that has
        // unbound. The splitter itself keeps running.
        if (splitter != null) {
            splitter.setHandler(null);
        }
        this.progressListener = null;
        ErrorLogger.debug("$$  ---- SmartSplitChapter onUnbind ----");
        return super.onUnbind(intent);
    }

    public static void cancelSplit() {
        if (splitter != null) {
            // The flag is set before the splitter is told to cancel, and the reference is cleared
            // last so isSplitting turns false. With no splitter, the call does nothing.
            cancelled = true;
            splitter.setCancelled(true);
            splitter.setHandler(null);
            splitter = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorLogger.info("$$  **** SmartSplitChapter onCreate ****");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLogger.info("$$  ---- SmartSplitChapter onDestroy ----");
        // Destroying the service stops any split in progress.
        cancelSplit();
    }

    @Override
    public void onStart(Intent intent, int i) {
        ErrorLogger.info("$$  **** SmartSplitChapter onstart ****");
    }

    // Progress is capped at 100 before being stored and forwarded to the client.
    static void updateProgress(SmartSplitChapter chapter, int percent) {
        // Example: 130 is stored and reported as 100, while values below 0 pass unchanged.
        if (percent > 100) {
            percent = 100;
        }
        chapter.progress = percent;
        try {
            // Client callback failures are logged and not rethrown, so the caller keeps running.
            if (chapter.progressListener != null) {
                chapter.progressListener.onProgress(percent);
            }
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }

    static void notifyFinished(SmartSplitChapter chapter) {
        try {
            if (chapter.progressListener != null) {
                // Passes back the request value read in onBind.
                chapter.progressListener.onFinished(chapter.request);
            }
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }

    static void startSplitThread(SmartSplitChapter chapter) {
        new SplitWorkerThread(chapter).start();
    }

    /**
     * Returns column 3 of the chaptersplitstate row for this book path and chapter name. A stored
     * -1, a failed query or a missing row all give 0.
     */
    final int querySplitState() {
        this.dbHelper.open(this);
        try {
            DbHelper helper = this.dbHelper;
            String path = this.bookPath;
            String name = this.chapterName;
            // The path and name are escaped with SqlUtil before being placed inside the quoted SQL
            // literals.
            Cursor cursor = helper.database.rawQuery("select * from chaptersplitstate where AbsoluteFileName='" + SqlUtil.escape(path) + "' and ChapterName='" + SqlUtil.escape(name) + "';", null);
            int i = -1;
            if (cursor != null) {
                cursor.moveToFirst();
                i = cursor.getInt(3);
                cursor.close();
            }
            return i == -1 ? 0 : i;
        } catch (Exception e) {
            ErrorLogger.debug(e);
            return 0;
        } finally {
            this.dbHelper.close();
        }
    }

    /**
     * Success stores state 1 with the chapter count, and failure stores state 2 with a count of 0.
     * Errors are logged, and the database is closed in either case.
     */
    static void updateSplitState(SmartSplitChapter chapter, boolean success, int count) {
        chapter.dbHelper.open(chapter);
        try {
            if (success) {
                chapter.dbHelper.updateSplitState(chapter.bookPath, chapter.chapterName, 1, count);
            } else {
                chapter.dbHelper.updateSplitState(chapter.bookPath, chapter.chapterName, 2, 0);
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            chapter.dbHelper.close();
        }
        ErrorLogger.debug("$$  .... upDateChapterSplitState ....");
    }

    static void sendUiMessage(SmartSplitChapter chapter) {
        chapter.uiHandler.sendEmptyMessage(0);
    }

    // Names the split worker and the binder use for the steps above.

    static void setProgress(SmartSplitChapter chapter, int percent) {
        updateProgress(chapter, percent);
    }

    static void prepareSplit(SmartSplitChapter chapter) {
        resetProgress(chapter);
    }

    static void startIdentify(SmartSplitChapter chapter) {
        startSplitThread(chapter);
    }

    static void cleanupSplit(SmartSplitChapter chapter) {
        markFinished(chapter);
    }

    static void onSplitSuccess(SmartSplitChapter chapter) {
        notifyFinished(chapter);
    }

    static void onSplitCancelled(SmartSplitChapter chapter) {
        sendUiMessage(chapter);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        ErrorLogger.info("$$ .... SmartSplitChapter onRebind ....");
    }

    /**
     * True while the static splitter reference is set, and cancelSplit clears it.
     */
    public static boolean isSplitting() {
        return splitter != null;
    }
}
