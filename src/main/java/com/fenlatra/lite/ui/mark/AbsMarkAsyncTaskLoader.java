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
    private SimpleDateFormat dateFormat;
    private ReadMarkStore favoriteDb;
    private Bundle arguments;

    public AbsMarkAsyncTaskLoader(Context paramContext) {
        super(paramContext);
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
        ArrayList localArrayList = new ArrayList();
        Cursor localCursor = null;
        try {
            localCursor = favoriteDb.queryFileMarks(curFilePath);
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
                int count = localCursor.getCount();
                localCursor.moveToLast();
                for (int i = 0; i < count; i ++) {
                    FavoriteBook localFavoriteBook = new FavoriteBook();
                    String preFilePath = localCursor.getString(0);
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = localCursor.getString(0);
                    }
                    localFavoriteBook.setCoverUrl(decodePath);
                    localFavoriteBook.setBookId(localCursor.getString(10));
                    localFavoriteBook.setReadStatus(localCursor.getInt(6));
                    localFavoriteBook.setLastReadTime(localCursor.getLong(4));
                    localFavoriteBook.setUpdateTime(localCursor.getLong(2));
                    localFavoriteBook.setLastChapter(localCursor.getString(1));
                    localFavoriteBook.setUnreadCount(localCursor.getInt(3));
                    localFavoriteBook.setExtra(localCursor.getString(7));
                    localFavoriteBook.setSortOrder(localCursor.getInt(8));
                    localFavoriteBook.setAuthor(localCursor.getString(12));
                    localFavoriteBook.setChapterId(localCursor.getString(11));
                    localFavoriteBook.setProgress(localCursor.getInt(13));
                    localFavoriteBook.setBookName(localCursor.getString(16));
                    localFavoriteBook.setBookUrl(localCursor.getString(17));
                    localCursor.moveToPrevious();
                    localArrayList.add(localFavoriteBook);
                }
            }
            ReadMarkStore.closeCursor(localCursor);
            localCursor = favoriteDb.queryBookMarks(curBookId);
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
                int count = localCursor.getCount();
                localCursor.moveToLast();
                for (int i = 0; i < count; ++i) {
                    FavoriteBook localFavoriteBook = new FavoriteBook();
                    String preFilePath = localCursor.getString(0);
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = localCursor.getString(0);
                    }
                    localFavoriteBook.setCoverUrl(decodePath);
                    localFavoriteBook.setBookId(localCursor.getString(10));
                    localFavoriteBook.setReadStatus(localCursor.getInt(6));
                    localFavoriteBook.setLastReadTime(localCursor.getLong(4));
                    localFavoriteBook.setUpdateTime(localCursor.getLong(2));
                    localFavoriteBook.setLastChapter(localCursor.getString(1));
                    localFavoriteBook.setUnreadCount(localCursor.getInt(3));
                    localFavoriteBook.setExtra(localCursor.getString(7));
                    localFavoriteBook.setSortOrder(localCursor.getInt(8));
                    localFavoriteBook.setAuthor(localCursor.getString(12));
                    localFavoriteBook.setChapterId(localCursor.getString(11));
                    localFavoriteBook.setProgress(localCursor.getInt(13));
                    localFavoriteBook.setBookName(localCursor.getString(16));
                    localFavoriteBook.setBookUrl(localCursor.getString(17));
                    localArrayList.add(localFavoriteBook);
                    localCursor.moveToPrevious();
                }
                return localArrayList;
            }
        } catch (Exception localException2) {
            ErrorLogger.logError(localException2);
            return localArrayList;
        } finally {
            ReadMarkStore.closeCursor(localCursor);
        }
        return localArrayList;
    }

    /**
     * 按文件路径、书籍ID和地址加载书签
     */
    protected final ArrayList<FavoriteBook> loadBookmarksFiltered(String curFilePath, String curBookId, String bookUrl) {
        ArrayList localArrayList = new ArrayList();
        Cursor localCursor = null;

        try {
            localCursor = favoriteDb.queryMarks(curFilePath, curBookId, bookUrl);
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
                int count = localCursor.getCount();
                localCursor.moveToLast();
                for (int i = 0; i < count; i++) {
                    FavoriteBook localFavoriteBook = new FavoriteBook();
                    String preFilePath = localCursor.getString(0);
                    String decodePath = FileResolver.decodePath(preFilePath);
                    if (decodePath == null) {
                        decodePath = localCursor.getString(0);
                    }
                    localFavoriteBook.setCoverUrl(decodePath);
                    localFavoriteBook.setBookId(localCursor.getString(10));
                    localFavoriteBook.setReadStatus(localCursor.getInt(6));
                    localFavoriteBook.setLastReadTime(localCursor.getLong(4));
                    localFavoriteBook.setUpdateTime(localCursor.getLong(2));
                    localFavoriteBook.setLastChapter(localCursor.getString(1));
                    localFavoriteBook.setUnreadCount(localCursor.getInt(3));
                    localFavoriteBook.setExtra(localCursor.getString(7));
                    localFavoriteBook.setSortOrder(localCursor.getInt(8));
                    localFavoriteBook.setAuthor(localCursor.getString(12));
                    localFavoriteBook.setChapterId(localCursor.getString(11));
                    localFavoriteBook.setProgress(localCursor.getInt(13));
                    localFavoriteBook.setBookName(localCursor.getString(16));
                    localFavoriteBook.setBookUrl(localCursor.getString(17));
                    localArrayList.add(localFavoriteBook);
                    localCursor.moveToPrevious();
                }
                return localArrayList;
            }
        } catch (Exception localException) {
            ErrorLogger.logError(localException);
            return localArrayList;
        } finally {
            ReadMarkStore.closeCursor(localCursor);
        }
        return localArrayList;
    }

    /**
     * 时间转换
     */
    protected final long parseTime(String paramString) {
        long result = 0L;
        try {
            result = this.dateFormat.parse(paramString).getTime();
        }
        catch (Exception localException) {
            localException.printStackTrace();
            return result;
        }
        return result;
    }

    @Override
    protected final void onPrepare() {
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
        this.dateFormat = null;
        if (this.favoriteDb != null) {
            this.favoriteDb.close();
            this.favoriteDb = null;
        }
    }
}
