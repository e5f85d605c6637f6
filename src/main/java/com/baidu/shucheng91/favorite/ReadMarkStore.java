/*
 * Stores reading marks in one SQLite table in two families: local-file marks, whose url is null or
 * empty and which are matched by the resolved path in AbsoluteFileName, and online marks, whose
 * url is set and which are matched by BookId. openDatabase must run first, since every other
 * method uses the db field it assigns, and it brings the schema up to version 6. Removal methods
 * set deleteFlag to 1 and stamp LastReadTime, and queries filter on deleteFlag = 0, so removed
 * rows stay in the table but drop out of lookups. The one real DELETE is the replacement step in
 * addBookmark. Methods returning a Cursor leave closing it to the caller.
 */
package com.baidu.shucheng91.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.db.SqlUtil;
import com.baidu.shucheng91.favorite.model.BookMark;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;

import java.util.Locale;

public final class ReadMarkStore
{
    /**
     * Public and mutable: null until openDatabase succeeds, and still non-null after close, so
     * isOpen rather than a null check tells whether it can be used.
     */
    public SQLiteDatabase db = null;

    public final boolean openDatabase(){
        try {
            // MODE_PRIVATE keeps the file private to this app; the table is created only if
            // absent, with the four base columns that the upgrade steps below extend.
            db = ApplicationInit.appContext.openOrCreateDatabase("myCoolUserDB", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS t_Users (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,MarkExcursion long,SectOffset int);");

            // step-by-step schema upgrades, keyed on the database version
            if (db.getVersion() == 0) {
                // A new database reports version 0, so it enters this step and then each later one
                // in turn, because every step sets the version that the next if tests; for example
                // a version 3 database runs the steps for 3, 4 and 5 and ends at 6.
                db.execSQL("alter table t_Users add ReadTime long");
                db.execSQL("alter table t_Users add ReadNum int");
                db.execSQL("alter table t_Users add Percentum int");
                db.execSQL("alter table t_Users add ChapterName VARCHAR");
                db.setVersion(2);
            }

            if (db.getVersion() == 2) {
                db.execSQL("alter table t_Users add ChapterIndex int");
                db.setVersion(3);
            }

            if (db.getVersion() == 3) {
                db.execSQL("alter table t_Users add NewUpDate int");
                db.execSQL("alter table t_Users add BookID VARCHAR");
                db.execSQL("alter table t_Users add LastReadTime DateTime");
                db.execSQL("alter table t_Users add url VARCHAR");
                db.execSQL("alter table t_Users add offset int");
                db.execSQL("alter table t_Users add type int");
                db.setVersion(4);
            }

            if (db.getVersion() == 4) {
                // The DEFAULT 0 matters because addBookmark's insert leaves deleteFlag out, so its
                // rows get 0 and stay visible to every query that filters on deleteFlag = 0.
                db.execSQL("alter table t_Users add deleteFlag int DEFAULT 0");
                db.setVersion(5);
            }

            if (db.getVersion() == 5) {
                db.execSQL("alter table t_Users add bookName VARCHAR");
                db.execSQL("alter table t_Users add siteID VARCHAR");
                db.setVersion(6);
            }

            return true;
        } catch (Exception e) {
            // A failure in opening or in any ALTER step is logged and reported as false; steps
            // that finished keep the version they set.
            ErrorLogger.error(e);
            return false;
        }
    }

    /**
     * Replaces any mark at the same spot: it first deletes matching rows, then inserts a fresh
     * row, and returns true only when the insert ran. getCoverUrl gives the file key, getSortOrder
     * the chapter index, getExtra the chapter name and getProgress the offset.
     */
    public final boolean addBookmark(FavoriteBook bookmark) {
        boolean result = false;

        try {
            String fullname = bookmark.getCoverUrl();
            // Names without an NdbAddress header go through FileResolver.resolvePath, so the
            // stored key matches what the lookup methods compute from the same name; names with a
            // header are stored unchanged.
            String key = !(new NdbAddress(bookmark.getCoverUrl())).hasHeader() ? FileResolver.resolvePath(bookmark.getCoverUrl()) : fullname;
            String bookID = bookmark.getBookId();
            fullname = bookmark.getCoverUrl();
            int chapterId = bookmark.getSortOrder();
            String chapterName = bookmark.getExtra();
            int offset = bookmark.getProgress();

            // remove an existing mark at the same place before inserting the new one
            try {
                // An empty bookID, or one equal to "0", takes the path-based branch over rows with
                // an empty url; any other bookID selects the branch keyed by BookId over rows
                // whose url is set.
                if (TextCheckUtils.isEmpty(bookID) || bookID.equals("0")) {
                    if (!(new NdbAddress(fullname)).hasHeader()) {
                        fullname = FileResolver.resolvePath(fullname);
                    }

                    // The extension, lowercased so ".EPUB" also counts, decides how a spot is
                    // matched: .ndz and .rar by chapter name plus offset, .chm, .epub, .zip and
                    // .pdf by chapter index plus offset, and anything else by offset alone.
                    if (fullname.toLowerCase(Locale.getDefault()).endsWith(".ndz") || fullname.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                        db.execSQL("Delete from t_Users where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(fullname).trim() + "' And ChapterName = '" + SqlUtil.escape(chapterName) + "' And offset =" + offset + ";");
                    } else if (fullname.toLowerCase(Locale.getDefault()).endsWith(".chm") || fullname.toLowerCase(Locale.getDefault()).endsWith(".epub") || fullname.toLowerCase(Locale.getDefault()).endsWith(".zip") || fullname.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                        db.execSQL("Delete from t_Users where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(fullname).trim() + "' And ChapterIndex = " + chapterId + " And offset=" + offset + ";");
                    } else {
                        db.execSQL("Delete from t_Users where (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(fullname).trim() + "'  and offset=" + offset + ";");
                    }
                } else {
                    db.execSQL("Delete from t_Users where (Not url isNull) And url <> '' And BookId = '" + SqlUtil.escape(bookID).trim() + "'  and ChapterIndex = " + chapterId + " And offset=" + offset + ";");
                }
            } catch (Exception e) {
                // A failed removal is only logged; control still goes on to the insert below.
                ErrorLogger.error(e);
            }

            // getChapterId supplies LastReadTime. A non-empty value is escaped and quoted as a
            // literal, while an empty one becomes SQLite's datetime('now', 'localtime'), so the
            // row gets the current local time.
            String s_lastreadtime = bookmark.getChapterId();
            if (!TextCheckUtils.isEmpty(s_lastreadtime)) {
                s_lastreadtime = "'" + SqlUtil.escape(s_lastreadtime) + "'";
            } else {
                s_lastreadtime = "datetime('now', 'localtime')";
            }

            // Numeric getters are concatenated unquoted and text getters go through SqlUtil.escape
            // inside quotes. getAuthor fills the url column, so a non-empty value there makes the
            // row an online mark for the url-based queries; getBookUrl fills siteID.
            String strSQL = "insert into t_Users(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterIndex,ChapterName, BookID, LastReadTime, url, offset,type,NewUpDate, bookName, siteID)" + "values('" + SqlUtil.escape(key) + "','" + SqlUtil.escape(bookmark.getLastChapter()) + "'," + bookmark.getUpdateTime() + "," + bookmark.getUnreadCount() + "," + bookmark.getLastReadTime() + "," + bookmark.getReadStatus() + "," + bookmark.getSortOrder() + ", '" + SqlUtil.escape(bookmark.getExtra()) + "', '" + SqlUtil.escape(bookmark.getBookId()) + "', " + s_lastreadtime + ", '" + SqlUtil.escape(bookmark.getAuthor()) + "'," + bookmark.getProgress() + "," + bookmark.getPosition() + "," + bookmark.getVersion() + ", '" + SqlUtil.escape(bookmark.getBookName()) + "', '" + SqlUtil.escape(bookmark.getBookUrl()) + "')";
            db.execSQL(strSQL);
            ErrorLogger.info("addBookmark success");
            result = true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }

        return result;
    }

    /**
     * Hides one local mark. A row matches when its MarkExcursion and SectOffset equal segmentId
     * and offset, or when its offset column equals markOffset. .ndz and .rar also need
     * ChapterName, and .epub, .chm and .zip also need ChapterIndex. The key is always resolved,
     * with no NdbAddress header check.
     */
    public final boolean deleteChapterMark(String key, int chapterId, String chapterName, long segmentId, int offset, int markOffset) {
        String path = FileResolver.resolvePath(key);
        boolean result = false;

        try {
            if (path.toLowerCase(Locale.getDefault()).endsWith(".ndz") || path.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ChapterName = '" + SqlUtil.escape(chapterName) + "' And ((MarkExcursion=" + segmentId + " And SectOffset = " + offset + ") Or (offset = " + markOffset + "));");
            } else if (path.toLowerCase(Locale.getDefault()).endsWith(".epub") || path.toLowerCase(Locale.getDefault()).endsWith(".chm") || path.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ChapterIndex = " + chapterId + " And ((MarkExcursion=" + segmentId + " And SectOffset = " + offset + ") Or (offset = " + markOffset + "));");
            } else if (path.toLowerCase(Locale.getDefault()).endsWith(".ndb")) {
                // .ndb files with chapterId -1 drop the offset = markOffset alternative; for
                // example segmentId 2 with offset 40 hides only rows with MarkExcursion 2 and
                // SectOffset 40.
                if (chapterId == -1) {
                    db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And (MarkExcursion=" + segmentId + " And SectOffset = " + offset + ");");
                } else {
                    db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ((MarkExcursion=" + segmentId + " And SectOffset = " + offset + ") Or (offset = " + markOffset + "));");
                }
            } else {
                db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ((MarkExcursion=" + segmentId + " And SectOffset = " + offset + ") Or (offset = " + markOffset + "));");
            }

            // True means the statement ran, not that any row matched.
            result = true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }

        return result;
    }

    /**
     * Hides every mark of one book in one statement: local rows whose AbsoluteFileName is the path
     * and whose url is empty, or online rows whose url is set and whose BookId equals bookID.
     * Either side can match on its own.
     */
    public final boolean deleteBookMarks(String fullname, String bookID) {
        boolean result = false;
        try {
            String path;
            if (!(new NdbAddress(fullname)).hasHeader()) {
                path = FileResolver.resolvePath(fullname);
            } else {
                path = fullname;
            }
            db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where" + " (AbsoluteFileName='"
                    + SqlUtil.escape(path).trim() + "' and (url isNull Or url = ''))" + " Or ((Not url isNull And url <> '') And BookId = '" + SqlUtil.escape(bookID).trim() + "');");
            result = true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return result;
    }

    public final boolean deleteByFileName(String fileName) {
        boolean result = false;
        try {
            // fileName is bound as a parameter and compared as given, with no FileResolver
            // resolution, so it must already be in the stored form; url is not tested, so rows of
            // both families can match.
            db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName=?;", new Object[]{fileName});
            result = true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return result;
    }

    public final void close(){
        // Does nothing when never opened or already closed; a close error is only logged as a
        // warning, and db keeps its reference afterwards.
        if (db == null || !db.isOpen())
            return;
        try {
            this.db.close();
        } catch (Exception e) {
            ErrorLogger.warn(e);
        }
    }

    /**
     * Null-safe close that skips cursors already closed; the has... methods call it in their
     * finally blocks, and callers of the Cursor-returning queries can use it too.
     */
    public static void closeCursor(Cursor cursor)
    {
        if ((cursor == null) || (cursor.isClosed())) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception ee) {
            // Logs the cursor object rather than the caught exception.
            ErrorLogger.warn(cursor);
        }
    }

    /**
     * Returns live local marks of one file, resolving the path unless the name has an NdbAddress
     * header. There is no try/catch, so a query error reaches the caller.
     */
    public final Cursor queryFileMarks(String name) {
        String path = name;

        boolean hasNdbHeader = (new NdbAddress(name)).hasHeader();
        if (!hasNdbHeader) {
            path = FileResolver.resolvePath(name);
        }

        return this.db.rawQuery("SELECT * FROM t_Users WHERE deleteFlag = 0 And (url isNull Or url = '') And AbsoluteFileName='" + SqlUtil.escape(path) + "'", null);
    }

    public final Cursor queryBookMarks(String bookID) {
        // Live online marks of one book; as in queryFileMarks, errors propagate to the caller.
        return this.db.rawQuery("SELECT * FROM t_Users WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + SqlUtil.escape(bookID) + "'", null);
    }

    public final Cursor queryMarks(String key, String bookID, String url){
        Cursor cursor = null;
        // Returns null when key, bookID and url are all empty, or when the query throws.
        if ((!TextCheckUtils.isEmpty(key)) || (!TextCheckUtils.isEmpty(bookID)) || (!TextCheckUtils.isEmpty(url))) {
            try {
                // A non-empty url switches to lookup by BookId, taking the id from
                // CommonUtils.extractBookId(url) when none was passed; the url column is not
                // tested, so local rows with that BookId match too.
                if ((url != null) && (!url.equals(""))) {
                    if (TextCheckUtils.isEmpty(bookID)) {
                        bookID = CommonUtils.extractBookId(url);
                    }
                    cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And BookId = '" + SqlUtil.escape(bookID) + "';", null);
                } else {
                    // Here key is resolved without the NdbAddress header check that the other path
                    // lookups make.
                    key = FileResolver.resolvePath(key);
                    cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(key) + "';", null);
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        return cursor;
    }

    /**
     * Returns live marks lying between the current position (segmentId, offset, markOffset) and
     * the next one (nextSegmentId, nextOffset, nextMarkOffset) within one chapter or book. Null
     * comes back when key and bookID are both empty, or when the query fails.
     */
    public final Cursor queryChapterMarks(String key, String bookID, String url, int chapterId, String chapterName, long segmentId, int offset, long nextSegmentId, int nextOffset, int markOffset, int nextMarkOffset) {
        Cursor result = null;
        if (TextCheckUtils.isEmpty(key) && TextCheckUtils.isEmpty(bookID)) {
            return result;
        }

        try {
            String path;
            String where;

            path = FileResolver.resolvePath(key);

            // SectOffset is capped below nextOffset only when both positions share a segment and
            // nextMarkOffset exceeds segmentId. Example: segmentId 3, nextSegmentId 3 and
            // nextMarkOffset 500 give SectOffset in [offset, nextOffset), while nextSegmentId 4
            // gives just SectOffset >= offset. The offset range [markOffset, nextMarkOffset) is
            // the same in every case, and the segment arm only takes rows whose offset is 0 or
            // less.
            if (segmentId == nextSegmentId) {
                if (nextMarkOffset > segmentId) {
                    where = " And ((offset <= 0 And MarkExcursion = " + segmentId + " And SectOffset >= " + offset + " And SectOffset < " + nextOffset + ")  " +
                            " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
                } else {
                    where = " And ((offset <= 0 And MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                            " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
                }
            } else if (nextMarkOffset > segmentId) {
                where = " And ((offset <= 0 And MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                        " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
            } else {
                where = " And ((offset <= 0 And MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                        " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
            }

            Cursor cursor;
            // Without a url the lookup is by path, using the same per-format rules as the delete
            // methods. With a url it is by BookId and ChapterIndex, and the url column itself is
            // not tested.
            if ((url == null) || (url.equals(""))) {
                if (path.toLowerCase(Locale.getDefault()).endsWith(".ndz") || path.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                    cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(path) + "' And ChapterName = '" + SqlUtil.escape(chapterName) + "' " + where + ";", null);
                    result = cursor;
                } else if (path.toLowerCase(Locale.getDefault()).endsWith(".epub") || path.toLowerCase(Locale.getDefault()).endsWith(".chm") || path.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                    cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(path) + "' And ChapterIndex = " + chapterId + where + ";", null);
                    result = cursor;
                } else {
                    cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(path) + "' " + where + ";", null);
                    result = cursor;
                }
            } else {
                cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And BookId = '" + SqlUtil.escape(bookID) + "' And ChapterIndex = " + chapterId + where + ";", null);
                result = cursor;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            result = null;
        }

        return result;
    }

    /**
     * Hides marks in the range between two positions, as queryChapterMarks selects them. The
     * segment arm here has no offset <= 0 test, so a row with a positive offset can also be hidden
     * through its MarkExcursion and SectOffset. Returns true when the statement ran.
     */
    public final boolean deleteChapterMarks(String fileName, String bookID, String url, int chapterId, String chapterName, long segmentId, int offset, long nextSegmentId, int nextOffset, int markOffset, int nextMarkOffset)
    {
        boolean result = false;

        try {
            String name = FileResolver.resolvePath(fileName);

            String where;

            // Same bounds as in queryChapterMarks: SectOffset gets the upper limit nextOffset only
            // when segmentId equals nextSegmentId and nextMarkOffset exceeds segmentId.
            if (segmentId == nextSegmentId) {
                if (nextMarkOffset > segmentId) {
                    where = " And ((MarkExcursion = " + segmentId + " And SectOffset >= " + offset + " And SectOffset < " + nextOffset + ")  " +
                            " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
                } else {
                    where = " And ((MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                            " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
                }
            } else if (nextMarkOffset > segmentId) {
                where = " And ((MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                        " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
            } else {
                where = " And ((MarkExcursion = " + segmentId + " And SectOffset >= " + offset + ")  " +
                        " Or (offset >= " + markOffset + " And offset < " + nextMarkOffset + "))";
            }

            if ((url == null) || (url.equals(""))) {
                if (name.toLowerCase(Locale.getDefault()).endsWith(".ndz") || name.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                    this.db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(name) + "' And ChapterName = '" + SqlUtil.escape(chapterName) + "' " + where + ";");
                } else if (name.toLowerCase(Locale.getDefault()).endsWith(".epub") || name.toLowerCase(Locale.getDefault()).endsWith(".chm") || name.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                    this.db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(name) + "' And ChapterIndex = " + chapterId + where + ";");
                } else {
                    this.db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where AbsoluteFileName='" + SqlUtil.escape(name) + "' " + where + ";");
                }
            } else {
                this.db.execSQL("Update t_Users Set deleteFlag = 1  , LastReadTime = datetime('now', 'localtime')  where BookId = '" + SqlUtil.escape(bookID) + "' And ChapterIndex = " + chapterId + where + ";");
            }

            result = true;
        } catch (Exception e) {
            ErrorLogger.error(e);
        }

        return result;
    }

    // returns true when a mark exists at the page position; false when none does or the query fails
    public final boolean hasMark(String key, int pagePos){
        Cursor c = null;
        boolean result = false;
        try {
            String path;
            if (!(new NdbAddress(key)).hasHeader()) {
                path = FileResolver.resolvePath(key);
            } else {
                path = key;
            }

            // Matches on SectOffset alone, ignoring MarkExcursion, offset and url, so a live mark
            // of either family at that position counts.
            c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(path).trim() + "'  and SectOffset=" + pagePos + ";", null);
            if ((c == null) || (c.getCount() == 0)) {
                result = false;
            } else {
                result = true;
            }
        }catch (Exception ee) {
            ErrorLogger.error(ee);
            result = false;
        } finally {
            // Runs on every path, including failure, so the cursor never outlives the call.
            closeCursor(c);
        }

        return result;
    }

    /**
     * True when any live row of the resolved file has this ChapterIndex; a query error is logged
     * and reads as false. Used by the pdf branch of hasBookMarkAt and by isSectionUnmarked(String,
     * int).
     */
    private boolean hasChapterMark(String fullname, int chapterId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String key = FileResolver.resolvePath(fullname);
            cursor = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(key).trim() + "' And ChapterIndex = " + chapterId + ";", null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                result = true;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * num is a chapter index for .pdf files and a position otherwise: num 12 on a .pdf asks for
     * ChapterIndex 12, while on other files it matches MarkExcursion 0 with SectOffset 12, or
     * offset 12.
     */
    public final boolean hasBookMarkAt(String key, int num) {

        Cursor c = null;
        boolean result = false;

        try {
            if (key.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                result = hasChapterMark(key, num);
                // Returns inside try still pass through finally; on this branch c is still null,
                // so closeCursor skips it.
                return result;
            } else {
                String path;
                if (!(new NdbAddress(key)).hasHeader()) {
                    path = FileResolver.resolvePath(key);
                } else {
                    path = key;
                }

                c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ((MarkExcursion=0 And SectOffset = " + num + ") Or (offset = " + num + "));", null);
                if ((c != null) && (c.getCount() > 0)) {
                    result = true;
                    return result;
                } else {
                    result = false;
                    return result;
                }
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            result = false;
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Checks for a live local mark at this spot, with the same per-format matching as the removal
     * step in addBookmark, except that .pdf falls to the offset-only case; sectOffset is compared
     * with ChapterIndex for .chm, .epub and .zip.
     */
    public final boolean hasOffsetMark(String key, int sectOffset, String chapterName, int offset){
        Cursor c = null;
        boolean result = false;

        try {
            boolean hasNdbHeader = (new NdbAddress(key)).hasHeader();
            String path;

            if (!hasNdbHeader) {
                path = FileResolver.resolvePath(key);
            } else {
                path = key;
            }

            if (path.toLowerCase(Locale.getDefault()).endsWith(".ndz") || path.toLowerCase(Locale.getDefault()).endsWith(".rar")) {
                c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ChapterName = '" + SqlUtil.escape(chapterName) + "' And offset =" + offset + ";", null);
            } else if (path.toLowerCase(Locale.getDefault()).endsWith(".chm") || path.toLowerCase(Locale.getDefault()).endsWith(".epub") || path.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(path).trim() + "' And ChapterIndex = " + sectOffset + " And offset=" + offset +";", null);
            } else {
                c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And (url isNull OR url = '') And AbsoluteFileName='" + SqlUtil.escape(path).trim() + "'  and offset=" + offset +";", null);
            }

            if ((c != null) && (c.getCount() > 0)){
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            result = false;
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Returns true when a live online mark of this book exists at ChapterIndex chapterId with this
     * offset, and false when none does or the query fails; hasBookMarkAt(String, int, int) returns
     * this result unchanged.
     */
    public final boolean isSectionUnmarked(String bookID, int chapterId, int offset)
    {
        Cursor c = null;
        boolean result = false;
        try {
            c = this.db.rawQuery("select * from t_Users where deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + SqlUtil.escape(bookID).trim() + "'  and ChapterIndex = " + chapterId + " And offset=" + offset +
                    ";", null);

            if ((c != null) && (c.getCount() > 0)) {
                result = true;
            }
        } catch (Exception ee) {
            ErrorLogger.error(ee);
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Returns true when the file has no mark in this chapter, and also when the query fails.
     */
    public final boolean isSectionUnmarked(String fullname, int chapterId) {
        return !hasChapterMark(fullname, chapterId);
    }

    /**
     * Returns true when a live online mark of this book exists at the chapter and offset.
     */
    public final boolean hasBookMarkAt(String bookID, int chapterId, int offset) {
        return isSectionUnmarked(bookID, chapterId, offset);
    }

    /**
     * Stores an online bookmark: the mark's key (its page address), book id, URL, chapter, read
     * index, offset, progress, type and time. Returns false when it could not be stored.
     */
    public final boolean insert(BookMark mark) {
        // A null handle, as before openDatabase, or a null mark gives false without touching the
        // database.
        if (db == null || mark == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("AbsoluteFileName", mark.getKey());
            values.put("MarkPlace", mark.getChapterName());
            // getOffset fills both MarkExcursion and, narrowed to int, the offset column;
            // getChapterName fills both MarkPlace and ChapterName.
            values.put("MarkExcursion", mark.getOffset());
            values.put("SectOffset", mark.getReadIndex());
            values.put("ReadTime", mark.getTime());
            values.put("Percentum", mark.getProgress());
            values.put("ChapterIndex", mark.getChapterIndex());
            values.put("ChapterName", mark.getChapterName());
            values.put("BookID", mark.getBookId());
            values.put("url", mark.getUrl());
            values.put("offset", (int) mark.getOffset());
            values.put("type", mark.getBookType());
            // Set explicitly so the new row is live for every query that filters on deleteFlag =
            // 0.
            values.put("deleteFlag", 0);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, hence
            // the comparison.
            return db.insert("t_Users", null, values) != -1;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return false;
        }
    }

    /**
     * Returns every live row with this BookId, local or online, or null when db is null or the
     * query throws; the id is escaped and trimmed before matching.
     */
    public final Cursor queryAllBookMarks(String bookID) {
        Cursor cursor = null;
        try {
            if (this.db == null) return null;
            cursor = this.db.rawQuery(" SELECT * FROM t_Users where deleteFlag = 0 And BookId = '" + SqlUtil.escape(bookID).trim() + "' ;", null);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return cursor;
    }

    public final boolean isOpen(){
        // Both checks are needed because close leaves db non-null.
        return ((this.db != null) && (this.db.isOpen()));
    }
}
