/*
 * Keeps a reader's per-book reading history, per-chapter records and notes in a private SQLite
 * database, creating three tables on first open and stepping older schema versions up to 6.
 * History and note writers key rows by resolved file path or by BookID: they delete any matching
 * row, then insert a new one, so a save replaces rather than adds. History and note removal sets
 * deleteFlag to 1, and the histroy and BookNote queries filter on deleteFlag = 0. openDatabase
 * must succeed before the other methods, which read the shared database field and mostly return
 * false or null while it is null. Returned cursors belong to the caller, who can close them with
 * closeCursor.
 */
package com.baidu.shucheng91.favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.common.sql.SqlUtil;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * Only openDatabase is synchronized; the other methods use the shared connection without a lock of
 * their own.
 */
public class HistoryDb {

    /**
     * Null until openDatabase first succeeds. closeDatabase closes the connection but leaves this
     * reference set, so later null checks pass, isDatabaseOpen turns false, and the next
     * openDatabase sees isOpen() false and reopens.
     */
    public SQLiteDatabase database = null;

    /**
     * Returns true at once when the connection is already open, so repeated calls do no schema
     * work. Otherwise it opens or creates the file and runs table creation and version steps
     * inside one transaction. Any exception is logged, the transaction ends without being marked
     * successful so SQLite rolls the schema work back, and false is returned.
     */
    public final synchronized boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                database = ApplicationInit.appContext.openOrCreateDatabase(
                        "myHistroyDB", Context.MODE_PRIVATE, null);
                // All CREATE and ALTER statements below share this transaction, so a failure
                // partway leaves no half-added columns behind.
                database.beginTransaction();
                // IF NOT EXISTS does nothing for an existing table, so an older table keeps its
                // old columns and only the version steps below add new ones. A table created here
                // already has every column except bookName, which the version-5 step adds.
                database.execSQL("CREATE TABLE IF NOT EXISTS histroy " +
                        "(AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
                        "MarkExcursion long,SectOffset int, " +
                        "NewUpDate int, ReadTime long, ReadNum int, " +
                        "Percentum int, ChapterName VARCHAR, " +
                        "ChapterIndex int, SiteID VARCHAR, " +
                        "BookID VARCHAR, SiteFlag int, " +
                        "LastReadTime DateTime, url VARCHAR, offset int, type int, deleteFlag int DEFAULT 0);");

                // chapterRecord has no deleteFlag; its rows leave only through the hard delete in
                // deleteChapterRecords.
                database.execSQL("CREATE TABLE IF NOT EXISTS chapterRecord " +
                        "(AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
                        "MarkExcursion long,SectOffset int, " +
                        " NewUpDate int, ReadTime long, ReadNum int, " +
                        "Percentum int, ChapterName VARCHAR, " +
                        " ChapterIndex int, SiteID VARCHAR, " +
                        "BookID VARCHAR, SiteFlag int, LastReadTime DateTime, url VARCHAR, offset int, type int);");
                // Only BookNote has an autoincrement id, which markNoteDeleted, updateNoteColor
                // and queryNotesByIds use to address single notes.
                database.execSQL("CREATE TABLE IF NOT EXISTS BookNote " +
                        "(id\tinteger primary key autoincrement, AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
                        "MarkExcursion long,SectOffset int, " +
                        " NewUpDate int, ReadTime long, ReadNum int, " +
                        "Percentum int, ChapterName VARCHAR, " +
                        " ChapterIndex int, SiteID VARCHAR, " +
                        "BookID VARCHAR, SiteFlag int, " +
                        "LastReadTime DateTime,  url VARCHAR, offset int, noteBeginLocation long, " +
                        "noteEndLocation long, color int, " +
                        " noteContent VARCHAR, type int, deleteFlag int DEFAULT 0);");
                // Upgrades run in two stages: each branch below brings its version to 5, then the
                // separate check further down moves 5 to 6. A fresh file starts at version 0,
                // already has full tables from the CREATE statements, jumps straight to 5 and then
                // gains bookName at 6. A file already at 6 skips every step.
                if (database.getVersion() == 0) {
                    database.setVersion(5);
                } else if (database.getVersion() == 1) {
                    // A version-1 histroy table gets every column added since; chapterRecord only
                    // gets its four later columns, and histroy and BookNote both gain deleteFlag.
                    database.execSQL("alter table histroy add " + "ReadTime"
                            + " long");
                    database.execSQL("alter table histroy add " + "ReadNum"
                            + " int");
                    database.execSQL("alter table histroy add " + "Percentum"
                            + " int");
                    database.execSQL("alter table histroy add " + "ChapterName"
                            + " VARCHAR");
                    database.execSQL("alter table histroy add " + "ChapterIndex"
                            + " int");
                    database.execSQL("alter table histroy add " + "SiteID"
                            + " VARCHAR");
                    database.execSQL("alter table histroy add " + "BookID"
                            + " VARCHAR");
                    database.execSQL("alter table histroy add " + "SiteFlag"
                            + " int");
                    database.execSQL("alter table histroy add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table histroy add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table histroy add "
                            + "offset" + " int");
                    database.execSQL("alter table histroy add "
                            + "type" + " int");

                    database.execSQL("alter table chapterRecord add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table chapterRecord add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table chapterRecord add "
                            + "offset" + " int");
                    database.execSQL("alter table chapterRecord add "
                            + "type" + " int");
                    // deleteFlag defaults to 0, so rows already present count as live to every
                    // query that filters on deleteFlag = 0.
                    database.execSQL("alter table histroy add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.execSQL("alter table BookNote add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.setVersion(5);
                } else if (database.getVersion() == 2) {
                    // Version-2 tables come in two shapes, told apart by column count: fewer than
                    // 10 columns means ChapterIndex, SiteID, BookID and SiteFlag are still
                    // missing. LIMIT 1 is enough because getColumnCount depends only on the result
                    // columns, not on any rows being present.
                    Cursor cursor = database.rawQuery(
                            "SELECT * From histroy Limit 1 ", null);
                    // Stays -1 when rawQuery returns no cursor, which skips the four conditional
                    // ALTERs.
                    int columnCount = -1;
                    if (cursor != null) {
                        columnCount = cursor.getColumnCount();
                    }
                    if (columnCount != -1 && columnCount < 10) {
                        database.execSQL("alter table histroy add "
                                + "ChapterIndex" + " int");
                        database.execSQL("alter table histroy add " + "SiteID"
                                + " VARCHAR");
                        database.execSQL("alter table histroy add " + "BookID"
                                + " VARCHAR");
                        database.execSQL("alter table histroy add " + "SiteFlag"
                                + " int");
                    }
                    database.execSQL("alter table histroy add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table histroy add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table histroy add "
                            + "offset" + " int");
                    database.execSQL("alter table histroy add "
                            + "type" + " int");

                    database.execSQL("alter table chapterRecord add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table chapterRecord add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table chapterRecord add "
                            + "offset" + " int");
                    database.execSQL("alter table chapterRecord add "
                            + "type" + " int");
                    database.execSQL("alter table histroy add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.execSQL("alter table BookNote add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.setVersion(5);
                } else if (database.getVersion() == 3) {
                    database.execSQL("alter table histroy add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table histroy add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table histroy add "
                            + "offset" + " int");
                    database.execSQL("alter table histroy add "
                            + "type" + " int");

                    database.execSQL("alter table chapterRecord add "
                            + "LastReadTime" + " DateTime");
                    database.execSQL("alter table chapterRecord add "
                            + "url" + " VARCHAR");
                    database.execSQL("alter table chapterRecord add "
                            + "offset" + " int");
                    database.execSQL("alter table chapterRecord add "
                            + "type" + " int");
                    database.execSQL("alter table histroy add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.execSQL("alter table BookNote add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.setVersion(5);
                } else if (database.getVersion() == 4) {
                    database.execSQL("alter table histroy add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.execSQL("alter table BookNote add "
                            + "deleteFlag" + " int DEFAULT 0");
                    database.setVersion(5);
                }

                // Kept outside the else-if chain so that every branch, including a fresh version
                // 0, falls through to here and ends at 6.
                if (database.getVersion() == 5) {
                    database.execSQL("alter table histroy add bookName VARCHAR");
                    database.setVersion(6);
                }

                // Reached only when every statement succeeded. Without this call, endTransaction
                // in finally would roll all of the above back.
                database.setTransactionSuccessful();
            } catch (final Exception e) {
                ErrorLogger.error(e);
                return false;
            } finally {
                // Checked because the field is still null when openOrCreateDatabase throws on a
                // first open.
                if (database != null) {
                    database.endTransaction();
                }

            }
        }
        return true;
    }

    /**
     * 更新阅读记录
     *
     * @param filename     打开文件的路径
     * @param authorName   写入MarkPlace的内容
     * @param percentum    读取进度百分比
     * @param chapterTitle 读取进度所在章节的标题
     */
    public final boolean replaceHistory(String filename, String authorName, int percentum, String chapterTitle) {
        if (database == null) {
            return false;
        }
        try {
            // A valid NdbAddress string is stored as-is. Anything else is treated as a file path
            // and passed through FileResolver, so the stored key matches lookups that resolve
            // names the same way.
            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            // Deleting every row with this path first, live or soft-deleted, makes the insert
            // replace rather than add, and brings a soft-deleted book back as live.
            database.execSQL("Delete From histroy Where AbsoluteFileName = '"
                    + SqlUtil.escape(filePath).trim() + "';");
            // MarkExcursion, SectOffset, ReadTime and ReadNum are written as 0, NewUpDate as 1,
            // and the author text goes into MarkPlace. ChapterName is escaped but not trimmed,
            // unlike the path and author.
            database.execSQL("insert into histroy" + "("
                    + "AbsoluteFileName, " + "MarkPlace," + "MarkExcursion,"
                    + "SectOffset," + "ReadTime," + "ReadNum," + "Percentum,"
                    + "ChapterName," + "NewUpDate" + ","
                    + "LastReadTime"
                    + ")" + "values('" + SqlUtil.escape(filePath).trim() + "','"
                    + SqlUtil.escape(authorName).trim() + "'," + 0 + "," + 0 + ","
                    + 0 + "," + 0 + "," + percentum + "," + "'" + SqlUtil.escape(chapterTitle)
                    + "',1, datetime('now', 'localtime') " +  ");");
        } catch (Exception e) {
            // Any failure returns false silently and skips the change mark and last-read save
            // below.
            return false;
        }

        // Reached only after both statements succeed. saveLastReadBook gets the caller's filename,
        // not the resolved path.
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        CompressFileOpener.saveLastReadBook(ApplicationInit.appContext,
                filename);
        return true;
    }

    /** Same as {@link #replaceHistory(String, String, int, String)}. */
    public final boolean saveEntryHistory(String filename, String authorName, int percentum, String chapterTitle) {
        return replaceHistory(filename, authorName, percentum, chapterTitle);
    }

    /**
     * Works like replaceHistory, but stores the given readTime in ReadTime and also writes
     * chapterIndex. NewUpDate is not in the column list, so the new row's NewUpDate is NULL, since
     * that column has no default.
     */
    public final boolean replaceHistoryWithProgress(String filename, String authorName, long readTime, int percentum, int chapterIndex, String chapterTitle) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            database.execSQL("Delete From histroy Where AbsoluteFileName = '"
                    + SqlUtil.escape(filePath).trim() + "';");
            database.execSQL("insert into histroy" + "("
                    + "AbsoluteFileName, " + "MarkPlace," + "MarkExcursion,"
                    + "SectOffset," + "ReadTime,"  + "ReadNum,"  + "Percentum," + "ChapterIndex," + "ChapterName," + "LastReadTime" + ")"
                    + "values('" + SqlUtil.escape(filePath).trim() + "','"
                    + SqlUtil.escape(authorName).trim() + "'," + 0 + "," + 0 + ","
                    + readTime + "," + 0 + "," + percentum + "," + chapterIndex + ","
                    + "'" + SqlUtil.escape(chapterTitle)
                    + "', datetime('now', 'localtime') " + ");");
        } catch (Exception e) {
            return false;
        }

        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        CompressFileOpener.saveLastReadBook(ApplicationInit.appContext, filename);
        return true;
    }

    /**
     * Writes one histroy row from a BookDetail, each getter filling one column: title to path,
     * author to MarkPlace, lastRead to MarkExcursion, wordCount to SectOffset, lastUpdate to
     * ReadTime, bookType to Percentum, cover to ChapterName, status to ChapterIndex, category to
     * SiteID, description to BookID, score to SiteFlag, tags to LastReadTime, publisher to url,
     * chapterCount to offset, size to type, downloadState to NewUpDate, and source to bookName.
     */
    public final boolean saveHistory(final BookDetail book) {
        if (database == null) {
            return false;
        }

        try {

            // When the title is not a valid NdbAddress, it is resolved as a path, and an empty
            // description is filled from the address's book id. This changes the caller's
            // BookDetail, and that filled description is what the delete, the insert and the
            // last-read lookup below use.
            String filePath = book.getTitle();
            final NdbAddress address = new NdbAddress(book.getTitle());
            if (!address.isValid()) {
                filePath = FileResolver.resolvePath(book.getTitle());
                if (book.getDescription() == null || book.getDescription().equals("")) {
                    book.setDescription(String.valueOf(address.getBookId()));
                }
            }

            // Rows without a url are keyed by path, and rows with one by type (size) plus BookID
            // (description). For example, a book whose publisher is set, with size 0 and
            // description "123", first removes every type-0 row with BookID 123, live or
            // soft-deleted.
            if (TextUtils.isEmpty(book.getPublisher())) {
                database.execSQL("Delete From histroy Where AbsoluteFileName = '"
                        + SqlUtil.escape(filePath).trim() + "';");
            } else {
                database.execSQL("Delete From histroy Where type = " + book.getSize() + " And BookID = '"
                        + SqlUtil.escape(book.getDescription()).trim() + "';");
            }

            // A non-empty tags string is stored as LastReadTime as given, so a caller can keep an
            // earlier read time. Otherwise the current local time is used. queryHistory sorts on
            // this column.
            String lastReadTimeCommand;
            String readTime = book.getTags();
            if (TextCheckUtils.isEmpty(readTime)) {
                lastReadTimeCommand = "datetime('now', 'localtime')";
            } else {
                lastReadTimeCommand = "'" + SqlUtil.escape(readTime) + "'";
            }

            // The numbered comments give each column's position. The values list must follow the
            // same order, because SQL pairs columns and values only by position.
            String insertValue = "insert into histroy" + "("
                    + "AbsoluteFileName, " + // 1
                    "MarkPlace," + // 2
                    "MarkExcursion," + // 3
                    "SectOffset," + // 4
                    "ReadTime," + // 5
                    "Percentum," + // 6
                    "ChapterName," + // 7
                    "ChapterIndex," + // 8
                    "SiteID," + // 9
                    "BookID," + // 10
                    "SiteFlag," + // 11
                    "LastReadTime," + // 12
            "url," + // 13
            "offset," + // 14
            "type" + "," +// 15
                    "NewUpDate," +// 16
                    "bookName" +// 17
                    ")values('" + SqlUtil.escape(filePath).trim() + "','"
                    + SqlUtil.escape(book.getAuthor()).trim() + "',"
                    + book.getLastRead() + ","
                    + book.getWordCount() + ","
                    + book.getLastUpdate() + "," + book.getBookType() + ",'"
                    + SqlUtil.escape(book.getCover()) + "'," +
                    (book.getStatus()) + ",'" +
                    SqlUtil.escape(book.getCategory()).trim() + "','" +
                    SqlUtil.escape(book.getDescription()).trim() + "'," + // BookID
                    book.getScore() + "," + lastReadTimeCommand + ",'"
                    + SqlUtil.escape(book.getPublisher()).trim() + "',"
                    + book.getChapterCount() + ", " + book.getSize() + "," + book.getDownloadState() + ",'" + SqlUtil.escape(book.getSource()) + "');";

            database.execSQL(insertValue);
            // The file browser's "By last read" sort reads the shelf cache's time of a file.
            BookShelfCache.scheduleScan(filePath);

            ErrorLogger.info("add Bookmark success ............................." + book.getWordCount() + "..........");
        } catch (final Exception e) {
            ErrorLogger.error(e);
            return false;
        }

        // These steps run only if every statement succeeded. The last-read book path comes from
        // the description through BookCacheHelper, not from filePath as in replaceHistory.
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        String fname = BookCacheHelper.getBookFilePath(book.getDescription());
        CompressFileOpener.saveLastReadBook(ApplicationInit.appContext, fname);
        // The shelf reloads its progress and last-read row.
        BookBroadcasts.sendBookChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * Replaces any note at the same position, then inserts the new one. Getters fill columns as:
     * author MarkPlace, wordCount MarkExcursion, lastRead SectOffset, lastUpdate ReadTime,
     * bookType Percentum, cover ChapterName, chapterCount ChapterIndex, category SiteID,
     * description BookID, status SiteFlag, tags LastReadTime, publisher url, pageCount offset,
     * size noteBeginLocation, createTime noteEndLocation, downloadState color, url noteContent,
     * and type type. MarkExcursion and SectOffset take wordCount and lastRead, the reverse of
     * saveHistory.
     */
    public final boolean saveBookNote(final BookSummary book) {
        if (database == null) {
            return false;
        }

        try {

            String path = book.getTitle();
            final NdbAddress address = new NdbAddress(book.getTitle());
            if (!address.isValid()) {
                path = FileResolver.resolvePath(book.getTitle());
                if (book.getDescription() == null || book.getDescription().equals("")) {
                    book.setDescription(String.valueOf(address.getBookId()));
                }
            }

            // A local note is identified by its start location (size) plus a chapter key that
            // depends on format. For .ndz and .rar the key is the chapter name (cover), for .chm,
            // .epub and .zip the chapter index (chapterCount), and other files use the start
            // location alone; all three touch only rows without a url. The test lowercases first,
            // so "Book.EPUB" takes the chapter-index branch. Online notes (publisher set) match
            // BookID, ChapterIndex and start location.
            if (TextUtils.isEmpty(book.getPublisher())) {
                if (!path.toLowerCase(Locale.getDefault()).endsWith(".ndz")
                        && !path.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                    if (!path.toLowerCase(Locale.getDefault()).endsWith(".chm")
                            && !path.toLowerCase(Locale.getDefault()).endsWith(".epub")
                            && !path.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                        // This is a hard delete, not deleteFlag, so the replaced note's row is
                        // gone and the insert below gets a new id.
                        database.execSQL("Delete from BookNote where (url isNull OR url = '') And AbsoluteFileName='"
                                + SqlUtil.escape(path).trim() + "'  and noteBeginLocation = " + book.getSize() + ";");
                    } else {
                        database.execSQL("Delete from BookNote where (url isNull OR url = '') And AbsoluteFileName='"
                                + SqlUtil.escape(path).trim() + "' And ChapterIndex = " + book.getChapterCount()
                                + " And noteBeginLocation =" + book.getSize() + ";");
                    }
                } else {
                    database.execSQL("Delete from BookNote where (url isNull OR url = '') And AbsoluteFileName='"
                            + SqlUtil.escape(path).trim() + "' And ChapterName = '" + SqlUtil.escape(book.getCover()) + "'"
                            + " And noteBeginLocation = " + book.getSize() + ";");
                }
            } else {
                database.execSQL("Delete From BookNote Where BookID = '" + SqlUtil.escape(book.getDescription()).trim()
                        + "' AND ChapterIndex =" + book.getChapterCount() + " AND noteBeginLocation =" + book.getSize() + ";");
            }

            // Same LastReadTime rule as saveHistory: non-empty tags as given, otherwise the
            // current local time.
            String lastReadTimeCommand;
            String readTime = book.getTags();
            if (TextCheckUtils.isEmpty(readTime)) {
                lastReadTimeCommand = "datetime('now', 'localtime')";
            } else {
                lastReadTimeCommand = "'" + SqlUtil.escape(readTime) + "'";
            }

            // Columns and values are paired by position, so both lists must change together when a
            // column is added.
            String insertValue = "insert into BookNote" + "("
                    + "AbsoluteFileName, " +
                    "MarkPlace," + // 2
                    "MarkExcursion," + // 3
                    "SectOffset," + // 4
                    "ReadTime," + // 5
                    "Percentum," + // 6
                    "ChapterName," + // 7
                    "ChapterIndex," + // 8
                    "SiteID," + // 9
                    "BookID," + // 10
                    "SiteFlag," + // 11
                    "LastReadTime," + // 12
            "url," + // 13
            "offset," + // 14
            "noteBeginLocation," + // 15
            "noteEndLocation," + // 16
            "color," + // 17
            "noteContent," + // 18
            "type" + // 19
                    ")values('" + SqlUtil.escape(path).trim() + "','"
                    + SqlUtil.escape(book.getAuthor()).trim() + "'," + book.getWordCount() + "," + book.getLastRead() + ","
                    + book.getLastUpdate() + "," + book.getBookType() + ",'" + SqlUtil.escape(book.getCover()) + "'," + book.getChapterCount() + ",'" + SqlUtil.escape(book.getCategory()).trim() + "'," + "'" + SqlUtil.escape(book.getDescription()).trim() + "',"
                    + book.getStatus() + "," + lastReadTimeCommand + ",'"
                    + SqlUtil.escape(book.getPublisher()).trim() + "',"
                    + book.getPageCount() + "," + book.getSize() + "," + book.getCreateTime() + "," + book.getDownloadState() + ",'" + SqlUtil.escape(book.getUrl()).trim() + "',"
                    + book.getType() + ");";
            database.execSQL(insertValue);
        } catch (final Exception e) {
            // Logged with logException here; either way, false is returned and no change mark is
            // sent.
            ErrorLogger.logException(e);
            return false;
        }

        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }
    /**
     * Appends a chapterRecord row without deleting earlier ones, so repeated saves for one chapter
     * add more rows, and queryChapterRecords returns all of them. The title is always resolved as
     * a path, with no NdbAddress check, and LastReadTime is always the current local time.
     */
    public final boolean saveChapterRecord(final BookDetail book) {

        if (database == null) {
            return false;
        }

        try {
            String filePath = FileResolver.resolvePath(book.getTitle());
            // Columns up to offset take the same getters as in saveHistory, except that
            // LastReadTime ignores tags. type, NewUpDate and bookName are not written.
            String insertValue = "insert into chapterRecord" + "("
                    + "AbsoluteFileName, " + // 1
                    "MarkPlace," + // 2
                    "MarkExcursion," + // 3
                    "SectOffset," + // 4
                    "ReadTime," + // 5
                    "Percentum," + // 6
                    "ChapterName," + // 7
                    "ChapterIndex," + // 8
                    "SiteID," + // 9
                    "BookID," + // 10
                    "SiteFlag," + // 11
                    "LastReadTime," + // 12
            "url," + // 13
            "offset" + // 14
                    ")values('" + SqlUtil.escape(filePath).trim() + "','"
                    + SqlUtil.escape(book.getAuthor()).trim() + "'," + book.getLastRead() + "," + book.getWordCount() + ","
                    + book.getLastUpdate() + "," + book.getBookType() + ",'" + SqlUtil.escape(book.getCover()) + "'," + book.getStatus() + ",'" + SqlUtil.escape(book.getCategory()).trim() + "'," + "'" + SqlUtil.escape(book.getDescription()).trim() + "',"
                    + book.getScore() + "," + "datetime('now', 'localtime')" + ",'"
                    + SqlUtil.escape(book.getPublisher()).trim() + "',"
                    + book.getChapterCount() + ");";
            database.execSQL(insertValue);

            ErrorLogger.info("add ChapterRecord success");
        } catch (final Exception e) {
            // A failure is only printed as a stack trace, not passed to ErrorLogger, and false is
            // returned.
            e.printStackTrace();
            return false;
        }

        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }


    /**
     * Soft delete: the row stays, but every histroy query here filters deleteFlag = 0 except
     * countHistory. LastReadTime is refreshed to the deletion time.
     */
    public final boolean markHistoryDeleted(String filename) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
                    + SqlUtil.escape(filePath) + "';");
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * Touches only type-0 rows, the same rows queryBookHistoryByBookId reads.
     */
    public final boolean markHistoryDeletedByBookId(String bookId) {
        if (database == null) {
            return false;
        }
        try {
            database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where type = 0 And BookID = '"
                    + SqlUtil.escape(bookId) + "';");
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * Hard delete of chapterRecord rows. The argument is resolved like a file name and matched
     * against AbsoluteFileName, not BookID.
     */
    public final boolean deleteChapterRecords(String bookId) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = FileResolver.resolvePath(bookId);
            database.execSQL("Delete From chapterRecord where AbsoluteFileName='"
                    + SqlUtil.escape(filePath) + "';");
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * A null chapter name marks every row for the file; otherwise only rows with that ChapterName.
     * The path is always resolved, without the NdbAddress check that replaceHistory uses.
     */
    public final boolean markChapterDeleted(String filename, String ChapterName) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = FileResolver.resolvePath(filename);
            if (ChapterName != null) {
                database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "' and ChapterName='"
                        + SqlUtil.escape(ChapterName) + "';");
            } else {
                database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "';");
            }
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * ReadTime gets epoch milliseconds, while LastReadTime gets SQLite local datetime text;
     * loadHistoryMap sorts on the first and queryHistory on the second. NewUpDate is set to 1. A
     * null chapter name updates every row for the file.
     */
    public final boolean updateReadTime(String filename, String chapterName) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            if (chapterName != null) {
                database.execSQL("update histroy Set ReadTime = "
                        + System.currentTimeMillis()
                        + " , NewUpDate = 1, LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "' and ChapterName='"
                        + SqlUtil.escape(chapterName) + "';");
            } else {
                database.execSQL("update histroy Set ReadTime = "
                        + System.currentTimeMillis()
                        + " , NewUpDate = 1, LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "';");
            }
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }
    /**
     * Matches on the file only: chapterName sets both ChapterName and MarkPlace rather than
     * narrowing the match. For example, updateReadProgress("a.txt", "Ch 3", 2, 40) sets
     * ChapterIndex 2, Percentum 40 and ReadTime to now on every row for that resolved path, with
     * no deleteFlag filter.
     */
    public final boolean updateReadProgress(String filename, String chapterName
            ,int ChapterIndex, int Percentum) {
        if (database == null) {
            return false;
        }
        try {
            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            if (chapterName != null) {
                database.execSQL("update histroy Set ReadTime = "
                        + System.currentTimeMillis()
                        + ", ChapterIndex = " + ChapterIndex
                        + ", ChapterName = '" + SqlUtil.escape(chapterName) + "'"
                        + ", MarkPlace = '" + SqlUtil.escape(chapterName) + "'"
                        + ", NewUpDate = 1 "
                        + ", Percentum = " + Percentum
                        + ", LastReadTime = datetime('now', 'localtime')"
                        + " "
                        + " where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "';");
            } else {
                database.execSQL("update histroy Set ReadTime = "
                        + System.currentTimeMillis()
                        + ", ChapterIndex = " + ChapterIndex
                        + ", ChapterName = '" + SqlUtil.escape(chapterName) + "'"
                        + ", MarkPlace = '" + SqlUtil.escape(chapterName) + "'"
                        + ", NewUpDate = 1 "
                        + ", Percentum = " + Percentum
                        + ", LastReadTime = datetime('now', 'localtime')"
                        + " "
                        + " where AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "';");
            }
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * Returns rows oldest LastReadTime first. The caller owns the cursor and must close it. A null
     * database throws inside the try and yields null, as does any query failure.
     */
    public final Cursor queryHistory() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT * FROM histroy Where deleteFlag = 0 Order By LastReadTime ", null);
        } catch (Throwable e) {
        }
        return cursor;
    }

    /**
     * No null check: a null database raises NullPointerException, which is caught and returned as
     * false. Every row is marked, including ones already deleted, and all get the same new
     * LastReadTime.
     */
    public final boolean markAllHistoryDeleted() {
        try {
            database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime');");
        } catch (Exception e) {
            return false;
        }
        CommonUtils.markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * Returns true when there is no connection or no live row for the resolved path. A failing
     * query is logged and falls through to false, so an error reads as the record being present.
     */
    public final boolean isHistoryAbsent(String filename) {
        if (database == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            String filePath = FileResolver.resolvePath(filename);
            cursor = database.rawQuery("select * from histroy where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(filePath) + "';", null);
            int num = cursor.getCount();
            if (num == 0) {
                return true;
            }
        } catch (Exception e1) {
            ErrorLogger.error(e1);
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Leaves the field set; openDatabase reopens it because isOpen() is then false.
     */
    public final void closeDatabase() {
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                ErrorLogger.warn(e);
            }
        }
    }

    /**
     * Accepts null and already-closed cursors, so finally blocks can call it whether or not a
     * query ever returned.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                ErrorLogger.warn(e);
            }
        }
    }

    /**
     * Returns an open cursor the caller must close, or null when there is no connection or on a
     * logged failure. The name is always resolved as a path, with no NdbAddress check.
     */
    public final Cursor queryHistoryByFileName(String filename) {
        Cursor cursor = null;
        try {
            if (database == null) {
                return null;
            }
            String filePath = FileResolver.resolvePath(filename);
            cursor = database.rawQuery(
                    "select * from histroy where deleteFlag = 0 And  AbsoluteFileName='"
                            + SqlUtil.escape(filePath) + "';", null);


        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return cursor;
    }

    /**
     * With no chapter name it falls back to queryHistoryByFileName; otherwise it also matches
     * ChapterName, trimmed here. Failures are swallowed and give null.
     */
    public final Cursor queryChapterHistory(String filename, String chapterName) {
        Cursor cursor = null;
        try {
            if (database == null)
                return null;

            if (chapterName == null) {
                cursor = queryHistoryByFileName(filename);
            } else {
                String filePath = FileResolver.resolvePath(filename);
                cursor = database.rawQuery(
                        "select * from histroy where deleteFlag = 0 And AbsoluteFileName='"
                                + SqlUtil.escape(filePath) + "' and ChapterName='"
                                + SqlUtil.escape(chapterName).trim() + "';", null);
            }
        } catch (Exception e) {
        }
        return cursor;
    }


    /**
     * Reads column 3 of SELECT *, which is SectOffset in the CREATE TABLE order above, and returns
     * 0 when no live row exists. There is no try or null check, so a null database or a query
     * error propagates to the caller.
     */
    public final int getSectOffset(String filename) {
        int offset = 0;
        String filePath = FileResolver.resolvePath(filename);
        Cursor rsHistory = database.rawQuery(
                "select * from histroy where deleteFlag = 0 And AbsoluteFileName='"
                        + SqlUtil.escape(filePath) + "';", null);
        if (rsHistory != null) {
            if (rsHistory.moveToFirst()) {
                offset = rsHistory.getInt(3);
            }
            rsHistory.close();
        }
        return offset;
    }

    /**
     * 将历史记录加入到缓存器中
     */
    public final boolean loadHistoryMap(HashMap<String, FavoriteEntry> map) {
        // Adds one FavoriteEntry per live row: path from AbsoluteFileName, name from BookID,
        // location from ReadTime. Rows are keyed by BookID, or by path when BookID is empty or
        // "0". Entries already in the map stay unless a row overwrites them.
        if (database == null) {
            return false;
        }

        try {
            Cursor cursor = database
                    .rawQuery("select AbsoluteFileName,BookID,ReadTime from histroy Where deleteFlag = 0 Order By ReadTime DESC "
                            , null);
            if (cursor == null) {
                return false;
            }
            // moveToFirst runs before the loop and moveToNext after each row is read, so i counts
            // rows. With zero rows the loop body never runs. Rows come newest ReadTime first and
            // put overwrites, so among rows sharing a key the oldest wins: BookID 42 with ReadTime
            // 900 and then 500 leaves the 500 entry.
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                FavoriteEntry entry = new FavoriteEntry();
                entry.path = cursor.getString(0);
                entry.name = cursor.getString(1);
                entry.location = cursor.getLong(2);
                cursor.moveToNext();
                if (!TextUtils.isEmpty(entry.name) && !entry.name.equals("0")) {
                    map.put(entry.name, entry);
                } else {
                    map.put(entry.path, entry);
                }
            }
            cursor.close();
            return true;
        } catch (Throwable e) {
        }
        // Any failure, including a null map, ends here with false.
        return false;
    }


    /**
     * Reads the first live row with this BookID through a bound parameter. Columns map to
     * BookDetail as: AbsoluteFileName to title, MarkPlace to author, MarkExcursion to lastRead,
     * SectOffset to chapterCount, Percentum to downloadState, ChapterName to category, ReadTime to
     * lastUpdate, ChapterIndex to status, offset to score. Returns null when nothing matches or on
     * error.
     */
    public final BookDetail getHistoryByBookId(String bookId) {

        BookDetail book = null;
        if (database == null) {
            return book;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset, AbsoluteFileName from histroy where deleteFlag = 0 And BookID=?",
                    new String[]{bookId});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    book = new BookDetail();
                    book.setTitle(cursor.getString(8));
                    book.setAuthor(cursor.getString(0));
                    book.setLastRead(cursor.getInt(1));
                    book.setChapterCount(cursor.getInt(2));
                    book.setDownloadState(cursor.getInt(3));
                    book.setCategory(cursor.getString(4));
                    book.setLastUpdate(cursor.getLong(5));
                    book.setStatus(cursor.getInt(6));
                    book.setScore(cursor.getInt(7));
                }
            }
        } catch (Throwable e) {
            book = null;
            ErrorLogger.error(e);
        } finally {
            HistoryDb.closeCursor(cursor);
        }
        return book;
    }

    /**
     * Counts every row, soft-deleted ones included, because no deleteFlag filter is applied.
     * Returns 0 when the connection is closed or on error.
     */
    public final int countHistory() {
        if (null == database || !database.isOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select count(*) from histroy", null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        } finally {
            HistoryDb.closeCursor(cursor);
        }
        return 0;
    }


    /**
     * Same column mapping as getHistoryByBookId, but keyed by resolved path, and the title is the
     * caller's filename rather than the stored path.
     */
    public final BookDetail getHistoryRecord(String filename) {

        BookDetail book = null;
        if (database == null) {
            return book;
        }
        Cursor cursor = null;
        try {
            String filePath = FileResolver.resolvePath(filename);
            cursor = database.rawQuery(
                    "select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset from histroy where deleteFlag = 0 And AbsoluteFileName=?",
                    new String[]{filePath});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    book = new BookDetail();
                    book.setTitle(filename);
                    book.setAuthor(cursor.getString(0));  // MarkPlace
                    book.setLastRead(cursor.getInt(1));  // MarkExcursion
                    book.setChapterCount(cursor.getInt(2));  // SectOffset
                    book.setDownloadState(cursor.getInt(3)); // Percentum
                    book.setCategory(cursor.getString(4));  // ChapterName
                    book.setLastUpdate(cursor.getLong(5)); // ReadTime
                    book.setStatus(cursor.getInt(6));  // ChapterIndex
                    book.setScore(cursor.getInt(7)); // offset
                }
            }
        } catch (Throwable e) {
            book = null;
            ErrorLogger.error(e);
        } finally {
            HistoryDb.closeCursor(cursor);
        }

        return book;
    }


    /**
     * 根据文件路径查询完整记录
     */
    public final BookDetail getFullHistoryRecord(String searchedId) {

        // Reads columns by position, so the indices below follow the histroy CREATE TABLE order;
        // adding or reordering columns there shifts them. Fills the same fields from the same
        // columns as getHistoryRecord, plus tags from LastReadTime, publisher from url and the
        // new-update flag from NewUpDate, with the stored path as title.
        BookDetail book = null;
        if (database == null) {
            return book;
        }

        Cursor cursor = null;
        try {
            String filePath = FileResolver.resolvePath(searchedId);
            cursor = database.rawQuery(
                    "select * from histroy where deleteFlag = 0 And AbsoluteFileName=?",
                    new String[]{filePath});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    book = new BookDetail();
                    book.setTitle(cursor.getString(0)); // AbsoluteFileName
                    book.setDownloadState(cursor.getInt(7));  // Percentum
                    book.setLastUpdate(cursor.getLong(5)); // ReadTime
                    book.setLastRead(cursor.getLong(2)); // MarkExcursion
                    book.setAuthor(cursor.getString(1));  // MarkPlace
                    book.setChapterCount(cursor.getInt(3)); // SectOffset
                    book.setScore(cursor.getInt(15)); // offset
                    book.setCategory(cursor.getString(8));  // ChapterName
                    book.setStatus(cursor.getInt(9)); // ChapterIndex
                    book.setTags(cursor.getString(13)); // LastReadTime
                    book.setPublisher(cursor.getString(14)); // url
                    book.setNewUpdateFlag(cursor.getInt(4));  // NewUpDate

                }
            }
        } catch (Throwable e) {
            book = null;
            ErrorLogger.error(e);
        } finally {
            HistoryDb.closeCursor(cursor);
        }

        return book;

    }

    /**
     * Matches BookID and ChapterIndex in chapterRecord; SQLite column names ignore case, so BookId
     * finds BookID. The caller closes the cursor, and failures give null.
     */
    public final Cursor queryChapterRecords(String bookId, int chapterIndex) {
        try {
            if (database == null)
                return null;
            Cursor cursor = database
                    .rawQuery(
                            "select * from chapterRecord where "
                                    + "BookId='" + SqlUtil.escape(bookId).trim()
                                    + "' and ChapterIndex=" + chapterIndex + ";",
                            null);
            return cursor;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns all chapter records for the resolved path; the caller closes the cursor.
     */
    public final Cursor queryChapterRecordsByFileName(String filename) {
        try {
            if (database == null)
                return null;

            String filePath = FileResolver.resolvePath(filename);
            Cursor cursor = database
                    .rawQuery("select * from chapterRecord where AbsoluteFileName='"
                            + SqlUtil.escape(filePath) + "';", null);
            return cursor;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 按BookID查询type为0的历史记录
     */
    public final Cursor queryBookHistoryByBookId(String bookid) {
        // Only type-0 rows; queryHistoryByBookAndType reads other types.
        try {
            if (database == null)
                return null;
            Cursor cursor = database.rawQuery(
                    "select * from histroy where deleteFlag = 0  And type = 0 And BookID = '"
                            + SqlUtil.escape(bookid).trim() + "' ;", null);
            return cursor;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 搜索笔记
     */
    public final Cursor queryBookNotes(String filename, String bookId, String noteContent, int ChapterIndex, String chapterName) {
        // A non-empty noteContent only selects the branch: that query matches BookId and
        // ChapterIndex and never compares note text. Otherwise the extension picks the chapter key
        // as saveBookNote does: chapter name for .ndz and .rar, chapter index for .chm, .epub and
        // .zip, and every live note of the file for other types.
        try {
            if (database == null)
                return null;

            String filePath = filename;
            if (!new NdbAddress(filename).isValid()) {
                filePath = FileResolver.resolvePath(filename);
            }
            Cursor cursor;

            if (noteContent != null && !noteContent.equals("")) {
                cursor = database
                        .rawQuery("select * from BookNote where deleteFlag = 0 And BookId = '"
                                        + SqlUtil.escape(bookId) + "' And ChapterIndex = " + ChapterIndex + ";"
                                , null);

            } else {
                if (filePath.toLowerCase(Locale.getDefault()).endsWith(".ndz")
                        || filePath.toLowerCase(Locale.getDefault()).endsWith(
                        ".rar")) {
                    cursor = database.rawQuery("select * from BookNote where deleteFlag = 0 And AbsoluteFileName='"
                                    + SqlUtil.escape(filePath) + "' "
                                    + "And ChapterName = '"+ SqlUtil.escape(chapterName) + "'"
                                    + ";"
                            , null);

                } else {
                    if (filePath.toLowerCase(Locale.getDefault()).endsWith(
                            ".chm")
                            || filePath.toLowerCase(Locale.getDefault())
                            .endsWith(".epub")
                            || filePath.toLowerCase(Locale.getDefault())
                            .endsWith(".zip")) {

                        cursor = database.rawQuery("select * from BookNote where deleteFlag = 0 And AbsoluteFileName='"
                                        + SqlUtil.escape(filePath) + "' "
                                        + "And ChapterIndex = "+ ChapterIndex
                                        + ";"
                                , null);

                    } else {

                        cursor = database
                                .rawQuery("select * from BookNote where deleteFlag = 0 And AbsoluteFileName='"
                                                + SqlUtil.escape(filePath) + "';"
                                        , null);

                    }
                }
            }
            // The caller owns this cursor and must close it.
            return cursor;
        } catch (Exception e) {
            ErrorLogger.error( e);
        }
        return null;
    }

    /**
     * 删除笔记
     */
    public final boolean markNoteDeleted(int id) {
        // Soft delete by id; unlike the history writers, it does not call markHistoryChanged.
        try {
            if (database == null) {
                return false;
            }
            database.execSQL("Update BookNote Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where id = " + id + ";");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 更新笔记颜色
     */
    public final boolean updateNoteColor(ReadRecord note) {
        // The ReadRecord's read count is written as the color, and its page index selects the note
        // id.
        try {
            if (database == null || note == null) {
                return false;
            }
            database.execSQL(" Update BookNote Set color = "+ note.getReadCount() + " Where id = "+note.getPageIndex()
                    + ";");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 查找笔记
     */
    public final Cursor queryNotesByIds(String id) {
        // toIdList rebuilds the list from parsed longs, so only numbers and commas reach the IN
        // clause. A non-numeric or null input throws inside the try, is logged, and returns null.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(" SELECT * FROM BookNote where deleteFlag = 0 And id In("
                    + toIdList(id)
                    + ");", null);
        } catch (Exception e) {
            ErrorLogger.error( e);
        }
        return cursor;
    }

    /**
     * Splits on commas, drops blank parts and joins the parsed values: " 3, 07,,12" becomes
     * "3,7,12". A part that is not a long throws NumberFormatException to the caller.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String s = part.trim();
            if (s.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(s));
        }
        return sb.toString();
    }

    /**
     * 按类型和BookID查询历史记录
     */
    public final Cursor queryHistoryByBookAndType(String bookid, int type) {
        // No null check on database; the resulting NullPointerException is caught and logged,
        // returning null.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(" SELECT * FROM histroy where deleteFlag = 0  And type = " + type + " And BookId = '"
                    + SqlUtil.escape(bookid).trim() + "' ;", null);
        } catch (Exception e) {
            ErrorLogger.error( e);
        }
        return cursor;
    }

    /**
     * Soft-deletes rows of one type for a book; with type 0 it matches the rows
     * markHistoryDeletedByBookId touches.
     */
    public final boolean markHistoryDeletedByType(int type, String bookid) {
        if (database == null) {
            return false;
        }
        try {
            database.execSQL("Update histroy Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where type ="
                    + type + " and bookId = '"
                    + SqlUtil.escape(bookid) + "';");
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
        CommonUtils
                .markHistoryChanged(ApplicationInit.appContext);
        return true;
    }

    /**
     * True only when a connection exists and has not been closed since openDatabase.
     */
    public final boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }
}
