/*
 * Base for loaders that build the book list. openResources lazily opens six stores and two
 * formatters, the protected helpers read from and write to those stores, and releaseResources
 * closes and clears them. Any helper that touches a store or formatter needs openResources to have
 * run first, because the fields start null and are nulled again on release. Static helpers merge
 * update info into BookData, sort entries by rank and wrap them into BookListItem models for the
 * adapter.
 */
package com.fenlatra.lite.ui.book;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.c.helper.ChapterCacheHelper;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.StickTable;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.c.store.BookDb;
import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.c.store.RecordDb;
import com.fenlatra.lite.c.store.SettingsDb;
import com.fenlatra.lite.ui.book.items.BookData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class AbsBookAsyncTaskLoader<D> extends SuperAsyncTaskLoader<D> {
    public AbsBookAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * History store behind queryRecord, loadRecord and getAllRecords.
     */
    private HistoryDb favorites;
    private BookDb bookStore;
    private BookInfoDb shelfStore;
    private SettingsDb labelStore;
    private StickTable readTimeStore;
    private RecordDb bookInfoStore;
    /**
     * Both formatters are created on open and dropped on release; formatPercent and parseTime
     * depend on them.
     */
    private DecimalFormat percentFormat;
    private SimpleDateFormat dateFormat;

    @Override
    protected void openResources() {
        // Each block creates its field only while it is null, so a second call without a release
        // in between reopens nothing.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        if (percentFormat == null) {
            percentFormat = new DecimalFormat("###0.0");
        }
        if (favorites == null) {
            favorites = new HistoryDb();
            favorites.openDatabase();
        }
        if (bookStore == null) {
            bookStore = BookDb.getInstance();
            bookStore.open();
        }
        if (shelfStore == null) {
            shelfStore = BookInfoDb.getInstance();
            shelfStore.open();
        }
        if (labelStore == null) {
            labelStore = SettingsDb.getInstance();
            labelStore.open();
        }
        if (readTimeStore == null) {
            readTimeStore = new StickTable(getContext());
            readTimeStore.open();
        }
        if (bookInfoStore == null) {
            bookInfoStore = RecordDb.getInstance();
            bookInfoStore.open();
        }
    }

    @Override
    protected void releaseResources() {
        // Each field is nulled after closing so the next openResources recreates and reopens it; a
        // field that is already null is skipped.
        dateFormat = null;
        percentFormat = null;
        if (favorites != null) {
            favorites.closeDatabase();
            favorites = null;
        }
        if (bookStore != null) {
            bookStore.close();
            bookStore = null;
        }
        if (shelfStore != null) {
            shelfStore.close();
            shelfStore = null;
        }
        if (labelStore != null) {
            labelStore.close();
            labelStore = null;
        }
        if (readTimeStore != null) {
            readTimeStore.close();
            readTimeStore = null;
        }
        if (bookInfoStore != null) {
            bookInfoStore.close();
            bookInfoStore = null;
        }
    }

    /**
     * Query read record of specified book.
     */
    protected final BookDetail queryRecord(String source, int bookType) {
        Cursor cursor = null;
        BookDetail book = null;
        try {
            // Only the first matching row is read; a null cursor or zero rows leaves the result
            // null, and exceptions are logged rather than thrown.
            cursor = favorites.queryHistoryByBookAndType(source, bookType);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // The indices follow the column order of the history query, so reordering that
                // query shifts every field read here.
                book = new BookDetail();
                book.setTitle(cursor.getString(0));
                book.setBookType(cursor.getInt(7));
                book.setLastUpdate(cursor.getLong(5));
                book.setLastRead(cursor.getLong(2));
                book.setAuthor(cursor.getString(1));
                book.setWordCount(cursor.getInt(3));
                book.setChapterCount(cursor.getInt(15));
                book.setCover(cursor.getString(8));
                book.setStatus(cursor.getInt(9));
                book.setTags(cursor.getString(13));
                book.setPublisher(cursor.getString(14));
                book.setDownloadState(cursor.getInt(4));
                book.setSource(cursor.getString(18));
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            // Runs on every path, including the exception path, so the cursor is never left open.
            HistoryDb.closeCursor(cursor);
        }
        return book;
    }

    /*
     * Load book info from history database.
     * @param bookPath Book path.
     */
    protected final BookDetail loadRecord(String bookPath) {
        return favorites.getFullHistoryRecord(bookPath);
    }

    /**
     * Load book infos from history database.
     */
    protected final ArrayList<BookDetail> getAllRecords() {
        Cursor cursor = null;
        final ArrayList<BookDetail> list = new ArrayList<BookDetail>();
        try {
            cursor = favorites.queryHistory();
            if (cursor != null) {
                final int length = cursor.getCount();
                // Walks from the last row back to the first, so the list comes out in reverse
                // cursor order: rows A, B, C yield C, B, A.
                cursor.moveToLast();
                for (int index = 0; index < length; index++) {
                    BookDetail book = new BookDetail();
                    // The stored path made absolute: the history list reads it as the book's file.
                    String bookName = FileResolver.resolveName(cursor.getString(0));
                    // Falls back to the raw stored value when resolveName gives null.
                    if (bookName == null) {
                        bookName = cursor.getString(0);
                    }
                    book.setTitle(bookName);
                    book.setBookType(cursor.getInt(7));
                    book.setLastUpdate(cursor.getLong(5));
                    book.setLastRead(cursor.getLong(2));
                    book.setAuthor(cursor.getString(1));
                    book.setWordCount(cursor.getInt(3));
                    book.setChapterCount(cursor.getInt(15));
                    book.setCover(cursor.getString(8));
                    book.setStatus(cursor.getInt(9));
                    book.setTags(cursor.getString(13));
                    book.setPublisher(cursor.getString(14));
                    book.setDownloadState(cursor.getInt(4));
                    book.setDescription(cursor.getString(11));
                    book.setSource(cursor.getString(18));
                    book.setCategory(cursor.getString(10));

                    list.add(book);

                    cursor.moveToPrevious();
                }
            }
        } catch (Exception e) {
            // Rows added before the exception stay in the returned list.
            ErrorLogger.e(e);
        } finally {
            HistoryDb.closeCursor(cursor);
        }
        return list;
    }

    protected final HashMap<String, BookRow> getBookInfos() {
        return bookStore.getAllMap();
    }

    /**
     * Returns whatever BookDb.add reports for the insert.
     */
    protected final boolean putBook(BookRow book) {
        return bookStore.add(book);
    }

    /**
     * Load book infos from bookinfo database.
     */
    protected final ArrayList<BookRow> getShelfBooks() {
        return shelfStore.getAllList();
    }

    /**
     * Load label list from setting database.
     */
    protected final HashMap<String, String> getLabels() {
        return labelStore.getAll();
    }

    /**
     * Load book stick times.
     */
    protected final HashMap<String, Long> getReadTimes() {
        return readTimeStore.getAllStickTimes();
    }

    /**
     * Fill count, subtitle, author and extra of specified book from the info map.
     *
     * @param book Book data
     * @param infoMap Book info map
     */
    protected static void fillBookInfo(BookData book, HashMap<String, UpdateInfo> infoMap) {
        // Does nothing unless the book has a non-empty author value and the map has entries.
        if (book != null && !TextUtils.isEmpty(book.getAuthor())
                && infoMap != null && !infoMap.isEmpty()) {
            // The map is keyed by the book's author value, so that value must match the key the
            // info was stored under.
            final UpdateInfo info = infoMap.get(book.getAuthor());
            if (info != null) {
                // The count becomes 0 when the info carries no count.
                book.setCount(info.hasCount() ? info.getCount() : 0L);
                book.setSubtitle(info.getSubtitle());
                // Overwrites the book's author with the one held in the info, which may change the
                // key later lookups use.
                book.setAuthor(info.getAuthor());
                book.setExtra(info.getExtra());
            }
        }
    }

    protected final HashMap<String, UpdateInfo> getBookInfoMap() {
        return bookInfoStore.getAll();
    }

    protected final HashMap<String, UpdateInfo> queryBookInfos(String author) {
        return bookInfoStore.getAllByName(author);
    }

    protected final void saveBookInfo(UpdateInfo info) {
        // A null info is ignored rather than passed to the store.
        if (info != null) {
            bookInfoStore.add(info);
        }
    }

    /**
     * Get text represents read percent.
     *
     * @param indent 偏移
     */
    protected final String formatPercent(int indent) {
        // The value is in tenths: 523 becomes "52.3", 5 becomes "0.5", 0 becomes "0.0".
        final String percent = percentFormat.format(indent * 1.0F / 10);
        return getContext().getString(R.string.lite_read_percent, percent);
    }

    protected final String formatProgress(int chapter, String bookPath) {
        final long count = ChapterCacheHelper.getChapterCount(bookPath);
        // The chapter is zero-based: chapter 4 with 120 cached chapters formats 5 and 120. A
        // negative chapter or a count of 0 yields an empty string.
        return chapter >= 0 && count > 0 ? getContext().getString(R.string.lite_read_percent_bdl, chapter + 1, count) : "";
    }

    protected final String getLocalBookText() {
        return getContext().getString(R.string.lite_book_local);
    }

    /**
     * Parse specified text into time.
     *
     * @param text Time text
     */
    protected final long parseTime(String text) {
        // Parses the "yyyy-MM-dd HH:mm:ss" pattern in the default locale and returns 0 when
        // parsing fails.
        long result = 0;
        try {
            Date date = dateFormat.parse(text);
            result = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sort items by rank.
     *
     * @param items List of book items to be sorted.
     */
    protected static void sortItems(List<? extends BookEntry> items) {
        // Sorts in place, putting higher rank first.
        Collections.sort(items, new BookItemComparator(BookItemComparator.SORT_BY_RANK));
    }

    /**
     * Wrap book item into list model.
     *
     * @param list List of all items.
     * @param items List of book item.
     */
    protected static void wrapItems(List<BookListItem> list, List<? extends BookEntry> items) {
        // A null or empty items list leaves the list unchanged, and null entries are skipped.
        if (items != null && !items.isEmpty()) {
            for (BookEntry bookItem : items) {
                if (bookItem != null) {
                    list.add(new BookListItem(bookItem));
                }
            }
        }
    }
}
