/*
 * Shows the chapter list of a text book and returns the chosen chapter to TextViewerActivity.
 * After creation, a StartHandler message reads the launch extras and starts ChapterLoaderThread,
 * which fills chapters through loadChapters off the main thread and then has RefreshHandler call
 * refreshChapterList. The re-split menu item clears stored chapters and binds the
 * SmartSplitChapter service; its callback reports progress through ProgressHandler and, when done,
 * makes it reload the list the same way. The nested handlers, callback and connection all reach
 * back into this activity's package-private fields, so chapters, splitService and the path fields
 * are shared state.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.db.ChapterDb;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.adapter.FavoriteAdapter;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.analytics.event.EventLogger;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.shucheng.bookread.text.SmartSplitChapter;
import com.melmemex.shucheng.bookread.text.SmartSplitChapterService;
import com.melmemex.shucheng.bookread.text.SplitChapterClient;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

public class ChapterIdentify extends ContentActivity {
    /**
     * Book path, chapter name and launch source, copied from the intent extras by StartHandler
     * before the first load; loadChapters reads them.
     */
    String absolutePath = null;
    String chapterName = null;
    String from;
    private FavoriteAdapter chapterAdapter = new FavoriteAdapter(this);

    /**
     * Written by loadChapters on the loader thread and read by refreshChapterList and onItemClick
     * on the main thread; list positions match adapter positions.
     */
    private ArrayList<FavoriteBook> chapters = null;
    private ChapterDb chapterDb = new ChapterDb();
    /**
     * Position to highlight, set by loadChapters from the last reading location; stays -1 until a
     * match is found.
     */
    private int currentIndex = -1;

    /**
     * Set while bound to the split service, and cleared by onFinished and onServiceDisconnected.
     */
    SmartSplitChapterService splitService = null;
    Handler startHandler = new StartHandler(this);
    Handler refreshHandler = new RefreshHandler(this);
    Handler progressHandler = new ProgressHandler(this);
    SplitChapterClient splitCallback = new SplitCallback(this);
    ServiceConnection splitConnection = new SplitServiceConnection(this);

    @Override
    public final BaseActivity.PageType getPageType() {
        return BaseActivity.PageType.text_chapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Defers the start by 5 ms; StartHandler keeps re-posting until the activity reports it is
        // initialized.
        startHandler.sendEmptyMessageDelayed(0, 5);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        logBack();
        // The entry's fields are reused as navigation data: coverUrl holds the path, extra the
        // chapter name, updateTime the location and unreadCount the section offset.
        FavoriteBook mFavoriteBook = chapters.get(position);
        Intent intent = new Intent(this, TextViewerActivity.class);

        Bundle extra = new Bundle();
        extra.putString("absolutePath", mFavoriteBook.getCoverUrl());
        extra.putString("chapterName", mFavoriteBook.getExtra());
        extra.putLong("location", mFavoriteBook.getUpdateTime());
        extra.putInt("sectOffset", mFavoriteBook.getUnreadCount());
        extra.putString("from", "FileBrowser");
        intent.putExtras(extra);

        // The chosen chapter is returned as this activity's result rather than started as a new
        // reader.
        setResult(TextViewerActivity.RESULT_CHAPTER_SELECTED, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only when a service interface is held; a failing unbind is logged and does not
        // stop destruction.
        if (splitService != null) {
            try {
                ErrorLogger.log("manual unbind");
                unbindService(splitConnection);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    final void refreshChapterList() {
        // The adapter is reattached and the saved position reselected each time the list is
        // rebuilt.
        chapterAdapter.setItems(chapters);
        setAdapter(chapterAdapter);
        selectItem(currentIndex);

        // An empty or null list switches the page to its retry state and keeps the refresh
        // indicator running.
        if (chapters != null && !chapters.isEmpty()) {
            stopRefresh();
        } else {
            showEmptyRetry();
            hideEmptyLoading();
            startRefresh();
        }
    }

    final void loadChapters() {
        // Starts from a fresh list on each call, so entries from a previous load are dropped.
        chapters = new ArrayList<FavoriteBook>();

        // 缓存最后阅读章节位置
        long lastLocation = -1;

        // 添加继续阅读
        HistoryDb db = new HistoryDb();
        Cursor cursor = null;
        try {
            db.openDatabase();
            try {
                cursor = db.queryHistoryByFileName(absolutePath);
                int count = cursor.getCount();
                boolean fileFlag = false;
                if (from != null)
                    if (from.equals("FileBrowser")) {
                        fileFlag = true;
                    }
                // A continue-reading entry is added only when no chapter name was given, the book
                // came from the file browser and the history holds exactly one row; its location
                // also becomes lastLocation.
                if (chapterName == null && fileFlag && cursor != null
                        && count == 1) {
                    cursor.moveToFirst();
                    FavoriteBook mFavoriteBook = new FavoriteBook();

                    mFavoriteBook.setCoverUrl(cursor.getString(0));
                    mFavoriteBook.setLastChapter(getString(R.string.continue_last));
                    mFavoriteBook.setUpdateTime(cursor.getLong(2));
                    lastLocation = cursor.getLong(2);
                    mFavoriteBook.setUnreadCount(cursor.getInt(3));
                    mFavoriteBook.setReadStatus(cursor.getInt(7));

                    chapters.add(mFavoriteBook);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                HistoryDb.closeCursor(cursor);
            }

            // Without that entry, the saved position comes from the chapter history instead;
            // lastLocation stays -1 when neither query finds a row.
            if (lastLocation < 0) {
                try {
                    cursor = db.queryChapterHistory(absolutePath,
                            chapterName);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        lastLocation = cursor.getLong(2);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    HistoryDb.closeCursor(cursor);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {
                db.closeDatabase();
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }

        // 添加分章
        try {
            chapterDb.open(this);
            try {
                cursor = chapterDb.queryChapters(absolutePath, chapterName);

                // Column indexes into the rows of queryChapters; column 3 is not read.
                final int READ_CHPATER_ID = 0;
                final int READ_CHPATER = 1;
                final int UPDATE_TIME = 2;
                final int EXTRA = 4;
                final int PlaceHolder = 5;

                String coverUrl = null;
                String lastChapterName = null;
                String extra = null;
                long updateTime = 0;
                int placeHolder = 0;

                // Each row becomes one entry, appended in cursor order after any continue-reading
                // entry.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    FavoriteBook mFavoriteBook = new FavoriteBook();

                    coverUrl = cursor.getString(READ_CHPATER_ID);
                    extra = cursor.getString(EXTRA);
                    lastChapterName = cursor.getString(READ_CHPATER);
                    updateTime = cursor.getLong(UPDATE_TIME);
                    placeHolder = cursor.getInt(PlaceHolder);
                    mFavoriteBook.setCoverUrl(coverUrl);
                    mFavoriteBook.setExtra(extra);
                    mFavoriteBook.setLastChapter(lastChapterName);
                    mFavoriteBook.setUpdateTime(updateTime);
                    mFavoriteBook.setReadStatus(placeHolder);
                    chapters.add(mFavoriteBook);
                }
                cursor.close();
            } catch (Exception e) {
                ErrorLogger.logError(e);
            } finally {
                chapterDb.close();
            }

            if (chapters != null) {
                int count = chapters.size();
                // Scans in list order for the first entry at or past lastLocation. With locations
                // 0, 500 and 1200, lastLocation 800 stops at 1200 and selects index 1, while 500
                // matches exactly and selects index 1. A lastLocation of -1 stops at index 0 and
                // clamps to 0. A continue-reading entry equals lastLocation, so it is selected at
                // index 0. A location past every row leaves currentIndex unchanged.
                for (int i = 0; i < count; i++) {
                    if (chapters.get(i).getUpdateTime() > lastLocation) {
                        currentIndex = i - 1;
                        if (currentIndex < 0) {
                            currentIndex = 0;
                        }
                        break;
                    } else if (chapters.get(i).getUpdateTime() == lastLocation) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean processed = false;
        // The menu is rebuilt from scratch on every prepare, so items are not added twice and
        // disappear when another tab is shown.
        menu.clear();

        if (isCatalogTabSelected()) {
            // 清空章节
            MenuItem clear = menu.add(0, 0, 0, getResources().getString(
                    R.string.common_button_clear));
            clear.setIcon(R.drawable.ic_menu_delete);

            // 重新分章
            MenuItem reset = menu.add(0, 1, 0, getResources().getString(
                    R.string.common_button_reset));
            reset.setIcon(R.drawable.contentsearch);

            processed = true;
        }

        // 不拦截其他菜单项
        if (processed || super.onPrepareOptionsMenu(menu)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
        case 0:
            // Clearing deletes the book's stored chapters and split records, then reloads on the
            // calling thread and rebuilds the list.
            chapterDb.open(this);
            try {
                chapterDb.removeBookChapters(absolutePath);
                chapterDb.removeBookRecords(absolutePath);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            } finally {
                chapterDb.close();
            }
            chapters.clear();
            loadChapters();
            refreshChapterList();
            processed = true;
            break;

        case 1:
            EventLogger.onEvent(this, 50006, "\u667a\u80fd\u65ad\u7ae0\u83dc\u5355");

            // 显示进度
            showEmptyState(0);
            // Together with showEmptyState(0), this switches the page from retry to a loading
            // state at progress 0; later values arrive through ProgressHandler.
            hideEmptyRetry();
            showEmptyLoading();
            startRefresh();

            // 先停再清
            if (splitService != null) {
                try {
                    // Cancels a running split and then sleeps 500 ms so it can stop before its
                    // records are deleted; the sleep blocks the calling thread.
                    splitService.cancelSplit();
                    // 等停
                    Thread.sleep(500);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            chapterDb.open(this);

            try {
                chapterDb.removeBookChapters(absolutePath);
                chapterDb.removeBookRecords(absolutePath);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            } finally {
                chapterDb.close();
            }
            chapters.clear();
            // Emptying the adapter as well clears the visible list while the split runs.
            chapterAdapter.clearItems();
            // 开始
            bindSplitService();
            // bindService connects asynchronously. After a fresh bind, splitService is still null
            // here and the split starts from onServiceConnected; a binding kept from before is
            // started directly.
            if (splitService != null) {
                try {
                    splitService.startSplit();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            processed = true;
            break;
        }
        // 拦截菜单或者其他菜单项
        if (processed || super.onOptionsItemSelected(item)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Binds to SmartSplitChapter (which starts the split on connecting) unless the book was
     * already split (status 1) or failed to split (status 2) and no split is running; status 0
     * means never split, also after the re-split menu removed the records. Reads path and chapter
     * from the launch intent, not the fields. Returns whether a bind was requested.
     */
    private boolean bindSplitService() {
        // Stays true when the bind is requested; the skip branch and any exception turn it false.
        boolean connected = true;
        chapterDb.open(this);
        try {
            final int stat = chapterDb.queryStatus(getIntent().getStringExtra(
                    "absolutePath"), getIntent().getStringExtra("chapterName"));
            if ((stat == 2 || stat == 1)
                    && !SmartSplitChapter.isSplitting()) {
                connected = false;
            } else {
                String absolutePath = getIntent().getStringExtra(
                        "absolutePath");
                Intent i = new Intent(this, SmartSplitChapter.class);
                Bundle extra = new Bundle();
                extra.putString("absolutePath", absolutePath);
                extra.putString("chapterName", getIntent().getStringExtra(
                        "chapterName"));
                // The code and request extras are passed through from the launch intent,
                // defaulting to 0.
                extra.putInt("code", getIntent().getIntExtra("code", 0));
                extra.putInt("request", getIntent().getIntExtra("request", 0));
                i.putExtras(extra);
                bindService(i, splitConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            connected = false;
        } finally {
            chapterDb.close();
        }

        return connected;
    }
}
