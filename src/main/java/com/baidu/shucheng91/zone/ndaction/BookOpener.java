/*
 * Opens a book described by an action request: dispatchOpen either picks a reader screen for a
 * local file or hands the request to a background BookDownloadThread, and BookOpenerHandler acts
 * on what is posted to uiHandler. The request's state chooses where the position comes from: state
 * 1 uses its favorite action, state 2 its favorite tag, a non-empty extra a chapter index, and
 * otherwise the first reading-history row for the book. Intents are posted with what 2 (start the
 * screen) or 3 (return it as the result). The handler then sets finished, which waitForLoad polls
 * when silent is on. prepareReader is a separate step reached through openSavedBook.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.bookread.ndl.NdlDatabase;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.common.BookEntityFactory;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterFetcher;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.data.record.ChapterInfoHolder;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

import java.io.File;
import java.util.Locale;

public final class BookOpener {

    /**
     * Shared by every instance and by BookOpenerHandler; while true, no screen is started, no
     * toast is shown, no touch lock is taken, and dispatchOpen blocks in waitForLoad.
     */
    public static boolean silent = true;
    String bookPath = null;
    BookInfo novelChapter;
    String chapterPath;
    String chapterUrl;
    ChapterFetcher chapterInfo;
    Book book;
    ChapterInfoHolder bookInfo;
    Intent launchIntent;
    int chapterIndex;
    boolean useCache;
    NdAction.ActionRequest taskParams;
    boolean loaded = false;
    /**
     * Cleared at the start of dispatchOpen and set by BookOpenerHandler after each message it
     * handles; waitForLoad stops polling once it is true.
     */
    boolean finished = false;
    boolean autoScroll;
    Activity activity;
    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs this BookOpener.
     */
    Handler uiHandler = new BookOpenerHandler(this);
    Handler loadHandler = new ChapterHandler(this);

    public BookOpener(Activity activity, NdAction.ActionRequest taskParams, boolean autoScroll) {
        this.autoScroll = autoScroll;
        this.taskParams = taskParams;
        this.activity = activity;
    }

    /**
     * Stays null until dispatchOpen has built an intent for a .txt or .gif file, and afterwards
     * keeps the last one built.
     */
    public final Intent getIntent() {
        return this.launchIntent;
    }

    /**
     * Resets the request so that a later dispatchOpen can take its extra branch: with state 0 and
     * no favorite item, the stored code is parsed as the sort order. For example,
     * finishWithCode(5) stores "5", and the next dispatchOpen starts loading at sort order 5.
     * autoScroll is also switched off.
     */
    public final void finishWithCode(int responseCode) {
        taskParams.setExtra(String.valueOf(responseCode));
        autoScroll = false;
        taskParams.setState(0);
        taskParams.setFavoriteItem(null);
        taskParams.setFavoriteAction(null);
        taskParams.clearFavoriteTag();
    }

    /**
     * @return true 操作成功
     */
    public final boolean openSavedBook() {
        // Returns the result of prepareReader for the request given to the constructor.
        return prepareReader(taskParams);
    }

    /**
     * Returns false only when CommonUtils.checkShelfAvailable fails. Otherwise every later step
     * runs and the result is true, even if the database step throws, because that exception is
     * logged and swallowed.
     */
    private boolean prepareReader(final NdAction.ActionRequest task) {
        if (!CommonUtils.checkShelfAvailable()) {
            return false;
        }
        Book book = BookEntityFactory.create(task.getUrl());
        // The delayed info fetch is queued only for an auto-scroll open of a book whose id is
        // non-empty.
        if (autoScroll && book.getId() != null && !book.getId().equals("")) {
            NdlBookUtils.fetchBookInfoDelayed(book.getName(),
                    book.getId(),
                    book.getPageSize(),
                    task.toString());
        }
        boolean isScan = false;
        // When FileOpener has a current file and a shelf scan is scheduled for its path, the
        // database step below is skipped.
        if (FileOpener.currentFile != null) {
            isScan = BookShelfCache.scheduleScan(FileOpener.currentFile.getAbsolutePath());
        }
        // Clears the new-update mark for this book id; the finally block closes the database
        // whether the open or the clear failed.
        if (!isScan) {
            NdlDatabase ndDb = new NdlDatabase(activity);
            try {
                ndDb.open();
                ndDb.clearNewUpdate(book.getId());
            } catch (Exception e) {
                ErrorLogger.debugError(e);
            } finally {
                ndDb.close();
            }
        }
        CommonUtils.setPurchaseNoHint(true);
        return true;
    }

    /**
     * Runs on the caller's thread and, when silent, does not return until a handler message sets
     * finished or waitForLoad runs out of polls. Only one of the branches below runs per call.
     */
    public final void dispatchOpen() {
        finished = false;
        NdAction.ActionRequest taskParams = this.taskParams;
        Book book = BookEntityFactory.create(taskParams.getUrl());

        String extra = taskParams.getExtra();
        Activity context = this.activity;
        // State 1 treats the favorite action's cover URL, once resolved to a path, as the book
        // file itself.
        if (taskParams.getState() == 1) {
            String coverUrl = FileResolver.resolve(taskParams.getFavoriteAction().getCoverUrl());
            File f = new File(coverUrl);
            if (f.exists()) {
                // Only the lower-cased copy decides the file type; the bundle keeps the path as
                // resolved. Any extension other than .txt or .gif builds no intent and sends no
                // message.
                String formatU = coverUrl.toLowerCase(Locale.getDefault());
                if (formatU.endsWith(".txt")) {
                    launchIntent = new Intent(activity, TextViewerActivity.class);
                    Bundle data = new Bundle();
                    data.putString("absolutePath", coverUrl);
                    data.putLong("location", this.taskParams.getFavoriteAction().getUpdateTime());
                    data.putInt("sectOffset", this.taskParams.getFavoriteAction().getUnreadCount());
                    data.putString("key_primeval_url", this.taskParams.getFavoriteAction().getAuthor());
                    data.putInt("actualOffset", this.taskParams.getFavoriteAction().getProgress());
                    launchIntent.putExtra("bookID", this.taskParams.getFavoriteAction().getBookId());

                    launchIntent.putExtra("chapterIndex", this.taskParams.getFavoriteAction().getSortOrder());
                    // Keeps everything up to and including the last slash, so
                    // "/sdcard/books/a.txt" gives "/sdcard/books/info"; if that file exists,
                    // "from" is set to "online".
                    String infoPath = formatU.substring(0, formatU.lastIndexOf("/") + 1) + "info";
                    if (new File(infoPath).exists()) {
                        data.putString("from", "online");
                    }
                    // With autoScroll on, the reader still receives key_auto_scroll as false.
                    if (autoScroll) {
                        data.putBoolean("key_auto_scroll", false);
                    }
                    launchIntent.putExtras(data);

                    // When the caller is a ROChapterActivity, what is 3, so the handler sets the
                    // intent as its result and finishes it; otherwise what is 2 and the screen is
                    // started.
                    Message message = uiHandler.obtainMessage(context instanceof ROChapterActivity ? 3 : 2, launchIntent);
                    uiHandler.sendMessage(message);
                } else if (formatU.endsWith(".gif")) {
                    launchIntent = new Intent(activity, VipImage.class);
                    Bundle data = new Bundle();
                    data.putString("absolutePath", coverUrl);
                    data.putString("key_primeval_url", this.taskParams.getFavoriteAction().getAuthor());

                    String infoPath = formatU.substring(0, formatU.lastIndexOf("/") + 1) + "info";
                    if (new File(infoPath).exists()) {
                        data.putString("from", "online");
                    }
                    launchIntent.putExtras(data);

                    Message message = uiHandler.obtainMessage(context instanceof ROChapterActivity ? 3 : 2, launchIntent);
                    uiHandler.sendMessage(message);
                }
            } else {
                // The file is not on disk, so the thread is started at the action's sort order
                // with the action as the record.
                startLoading(taskParams, book, taskParams.getFavoriteAction().getSortOrder(), this.taskParams.getFavoriteAction());
            }
        } else if (this.taskParams.getState() == 2) {
            // State 2 resumes from the favorite tag's chapter index.
            startLoading(taskParams, book, taskParams.getFavoriteTag().getChapterIndex(), this.taskParams.getFavoriteTag());
        } else if (!TextUtils.isEmpty(extra) && this.taskParams.getFavoriteItem() == null) {
            // A non-numeric extra makes parseInt throw NumberFormatException, which this method
            // does not catch.
            startLoading(taskParams, book, Integer.parseInt(extra), null);
        } else {
            // With no state and no usable extra, the book's reading history is looked up by id.
            HistoryDb dbAdapter = null;
            Cursor cursor = null;
            try {
                dbAdapter = new HistoryDb();
                dbAdapter.openDatabase();
                String bookId = book.getId();
                book.getPath();
                cursor = dbAdapter.queryBookHistoryByBookId(bookId);
                // Only the first matching row is read; the column positions below must match the
                // row layout returned by queryBookHistoryByBookId.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    BookDetail item = new BookDetail();
                    String filePath = FileResolver.resolve(cursor.getString(0));
                    item.setAbsolutePath(filePath);
                    item.setPercent(cursor.getInt(7));
                    item.setLastReadTime(cursor.getLong(5));
                    item.setLocation(cursor.getLong(2));
                    item.setBookName(cursor.getString(1));
                    item.setSectOffset(cursor.getInt(3));
                    item.setActualOffset(cursor.getInt(15));
                    item.setChapterName(cursor.getString(8));
                    item.setChapterIndex(cursor.getInt(9));
                    item.setSourceId(cursor.getString(13));
                    item.setPrimevalUrl(this.taskParams.toString());
                    item.setPageIndex(cursor.getInt(4));
                    // The history row becomes the request's favorite item and the state is reset
                    // to 0, so a later dispatchOpen skips the extra branch even when an extra is
                    // set.
                    this.taskParams.setFavoriteItem(item);
                    this.taskParams.setState(0);
                    File bookFile = new File(filePath);
                    if (bookFile.exists()) {
                        String fileName = filePath.toLowerCase(Locale.getDefault());
                        if (fileName.endsWith(".txt")) {
                            launchIntent = new Intent(this.activity, TextViewerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("absolutePath", filePath);
                            bundle.putLong("location", cursor.getLong(2));
                            bundle.putInt("sectOffset", cursor.getInt(3));
                            bundle.putString("key_primeval_url", this.taskParams.toString());
                            bundle.putInt("actualOffset", cursor.getInt(15));
                            launchIntent.putExtra("bookID", book.getId());
                            // The chapter index passed here is the item's status, not the value
                            // read from column 9.
                            launchIntent.putExtra("chapterIndex", this.taskParams.getFavoriteItem().getStatus());
                            String infoPath = filePath.substring(0, fileName.lastIndexOf("/") + 1) + "info";
                            if (new File(infoPath).exists()) {
                                bundle.putString("from", "online");
                            }
                            if (autoScroll) {
                                bundle.putBoolean("key_auto_scroll", false);
                            }
                            launchIntent.putExtras(bundle);

                            // History opens always use what 2, even when the caller is a
                            // ROChapterActivity.
                            Message message = uiHandler.obtainMessage(2, launchIntent);
                            uiHandler.sendMessage(message);

                        } else if (fileName.endsWith(".gif")) {
                            launchIntent = new Intent(this.activity, VipImage.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("absolutePath", filePath);
                            // The .gif case takes key_primeval_url from column 14 rather than from
                            // the request.
                            bundle.putString("key_primeval_url", cursor.getString(14));
                            String infoPath = fileName.substring(0, fileName.lastIndexOf("/") + 1) + "info";
                            if (new File(infoPath).exists()) {
                                bundle.putString("from", "online");
                            }
                            launchIntent.putExtras(bundle);

                            Message message = uiHandler.obtainMessage(2, launchIntent);
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        // A history row exists but its file is missing, so the thread starts with
                        // the item's status as the sort order and the item as the record.
                        startLoading(taskParams, book, item.getStatus(), item);
                    }
                } else {
                    // With no history, loading starts at sort order 0 with no record.
                    startLoading(taskParams, book, 0, null);
                }
            } catch (Exception e) {
                // Failures while reading history are logged, not rethrown.
                ErrorLogger.error(e);
            } finally {
                // The cursor and the database are closed on every path, including after an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
                if (dbAdapter != null) {
                    dbAdapter.closeDatabase();
                }
            }
        }
        // Every branch above ends here.
        waitForLoad();
    }

    /**
     * Polls finished every 100 ms up to 10000 times, about 1000 seconds, and returns as soon as
     * finished is true. An interrupt during sleep is ignored and polling continues. Nothing is
     * waited for when silent is off or finished is already set.
     */
    private void waitForLoad() {
        int waits = 0;
        if (silent && !finished) {
            while (waits < 10000) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                if (!finished) {
                    waits++;
                } else {
                    return;
                }
            }
        }
    }

    private void startLoading(NdAction.ActionRequest task, Book book, int sortorder, ChapterInfoHolder record) {
        Activity activity = this.activity;
        // Touch is locked only on a BaseActivity and only when not silent.
        if (activity != null
                && activity instanceof BaseActivity
                && !silent) {
            ((BaseActivity) activity).lockTouch();
        }

        // The thread receives this opener together with the book, sort order, request and record.
        new BookDownloadThread(this, book, sortorder, task, record).start();
    }
}
