/*
 * Base for loaders that read bookmarks from the read-mark store and turn each cursor row into a
 * FavoriteBook. Subclasses call loadBookmarks or loadBookmarksFiltered from loadInBackground, and
 * parseTime for date strings. All three need onPrepare to have created the date format and opened
 * the store, and onRelease drops both. Arguments passed to setArguments are kept for subclasses to
 * read.
 */
package com.fenlatra.lite.ui.mark;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 书签加载基类
 */
public abstract class AbsMarkAsyncTaskLoader<D> extends SuperAsyncTaskLoader<D> {
    /**
     * Created in onPrepare with the pattern yyyy-MM-dd HH:mm:ss and the default locale; null after
     * onRelease.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Opened in onPrepare and closed in onRelease; the load methods expect it to be open.
     */
    private ReadMarkStore favoriteDb;
    /**
     * Set by the owner before loading; getArguments returns null until then.
     */
    private Bundle arguments;

    public AbsMarkAsyncTaskLoader(Context context) {
        super(context);
    }

    public final void setArguments(Bundle bundle) {
        this.arguments = bundle;
    }

    public final Bundle getArguments() {
        return this.arguments;
    }

    /**
     * 加载书签
     */
    protected final ArrayList<FavoriteBook> loadBookmarks(String curFilePath, String curBookId) {
        // Builds one list from two queries in turn: marks matching the file path, then marks
        // matching the book id.
        ArrayList markBooks = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = favoriteDb.queryFileMarks(curFilePath);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int count = cursor.getCount();
                // Rows are read from last to first, so a cursor holding rows A, B, C yields C, B,
                // A.
                cursor.moveToLast();
                for (int i = 0; i < count; i ++) {
                    FavoriteBook markBook = new FavoriteBook();
                    String preFilePath = cursor.getString(0);
                    // When decodePath returns null, the raw stored path from column 0 is used.
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = cursor.getString(0);
                    }
                    // Fields are taken by fixed column index, and the same mapping is repeated in
                    // all three row loops of this class, so a change to the queries' column order
                    // must be made in each of them.
                    markBook.setCoverUrl(decodePath);
                    markBook.setBookId(cursor.getString(10));
                    markBook.setReadStatus(cursor.getInt(6));
                    markBook.setLastReadTime(cursor.getLong(4));
                    markBook.setUpdateTime(cursor.getLong(2));
                    markBook.setLastChapter(cursor.getString(1));
                    markBook.setUnreadCount(cursor.getInt(3));
                    markBook.setExtra(cursor.getString(7));
                    markBook.setSortOrder(cursor.getInt(8));
                    markBook.setAuthor(cursor.getString(12));
                    markBook.setChapterId(cursor.getString(11));
                    markBook.setProgress(cursor.getInt(13));
                    markBook.setBookName(cursor.getString(16));
                    markBook.setBookUrl(cursor.getString(17));
                    cursor.moveToPrevious();
                    markBooks.add(markBook);
                }
            }
            // The first cursor is closed here before the variable is reused, because the finally
            // block only closes the cursor held last.
            ReadMarkStore.closeCursor(cursor);
            // Book-id matches are appended after the file-path matches, so the combined list is
            // not ordered as a whole.
            cursor = favoriteDb.queryBookMarks(curBookId);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int count = cursor.getCount();
                cursor.moveToLast();
                for (int i = 0; i < count; ++i) {
                    FavoriteBook markBook = new FavoriteBook();
                    String preFilePath = cursor.getString(0);
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = cursor.getString(0);
                    }
                    markBook.setCoverUrl(decodePath);
                    markBook.setBookId(cursor.getString(10));
                    markBook.setReadStatus(cursor.getInt(6));
                    markBook.setLastReadTime(cursor.getLong(4));
                    markBook.setUpdateTime(cursor.getLong(2));
                    markBook.setLastChapter(cursor.getString(1));
                    markBook.setUnreadCount(cursor.getInt(3));
                    markBook.setExtra(cursor.getString(7));
                    markBook.setSortOrder(cursor.getInt(8));
                    markBook.setAuthor(cursor.getString(12));
                    markBook.setChapterId(cursor.getString(11));
                    markBook.setProgress(cursor.getInt(13));
                    markBook.setBookName(cursor.getString(16));
                    markBook.setBookUrl(cursor.getString(17));
                    markBooks.add(markBook);
                    cursor.moveToPrevious();
                }
                return markBooks;
            }
        } catch (Exception e) {
            // On any exception the error is logged and the rows read so far are returned.
            ErrorLogger.logError(e);
            return markBooks;
        } finally {
            ReadMarkStore.closeCursor(cursor);
        }
        // Reached when the second query is null or empty; the list then holds only the file-path
        // matches, possibly none.
        return markBooks;
    }

    /**
     * 按文件路径、书籍ID和地址加载书签
     */
    protected final ArrayList<FavoriteBook> loadBookmarksFiltered(String curFilePath, String curBookId, String bookUrl) {
        // A single query combines file path, book id and URL; its rows are mapped the same way and
        // also read from last to first.
        ArrayList markBooks = new ArrayList();
        Cursor cursor = null;

        try {
            cursor = favoriteDb.queryMarks(curFilePath, curBookId, bookUrl);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int count = cursor.getCount();
                cursor.moveToLast();
                for (int i = 0; i < count; i++) {
                    FavoriteBook markBook = new FavoriteBook();
                    String preFilePath = cursor.getString(0);
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = cursor.getString(0);
                    }
                    markBook.setCoverUrl(decodePath);
                    markBook.setBookId(cursor.getString(10));
                    markBook.setReadStatus(cursor.getInt(6));
                    markBook.setLastReadTime(cursor.getLong(4));
                    markBook.setUpdateTime(cursor.getLong(2));
                    markBook.setLastChapter(cursor.getString(1));
                    markBook.setUnreadCount(cursor.getInt(3));
                    markBook.setExtra(cursor.getString(7));
                    markBook.setSortOrder(cursor.getInt(8));
                    markBook.setAuthor(cursor.getString(12));
                    markBook.setChapterId(cursor.getString(11));
                    markBook.setProgress(cursor.getInt(13));
                    markBook.setBookName(cursor.getString(16));
                    markBook.setBookUrl(cursor.getString(17));
                    markBooks.add(markBook);
                    cursor.moveToPrevious();
                }
                return markBooks;
            }
        } catch (Exception e) {
            // Errors are logged and the partial list is returned; the finally block closes the
            // cursor on every path.
            ErrorLogger.logError(e);
            return markBooks;
        } finally {
            ReadMarkStore.closeCursor(cursor);
        }
        return markBooks;
    }

    /**
     * 时间转换
     */
    protected final long parseTime(String timeText) {
        // Returns milliseconds since the epoch for text in the yyyy-MM-dd HH:mm:ss pattern, and 0
        // when parsing fails, including for null text or after onRelease has cleared the format.
        long result = 0L;
        try {
            result = this.dateFormat.parse(timeText).getTime();
        }
        catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    @Override
    protected final void onPrepare() {
        // Each resource is created only when absent, so a second prepare reuses the open store.
        if (this.dateFormat == null) {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        if (this.favoriteDb == null) {
            this.favoriteDb = new ReadMarkStore();
            this.favoriteDb.openDatabase();
        }
    }

    @Override
    protected final void onRelease() {
        // Both are dropped so the next onPrepare creates fresh ones.
        this.dateFormat = null;
        if (this.favoriteDb != null) {
            this.favoriteDb.close();
            this.favoriteDb = null;
        }
    }
}
