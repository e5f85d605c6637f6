/*
 * Keeps per-path bookshelf state in static in-memory maps, backed by a SQLite table named
 * book_shelf_items. scheduleScan starts a ScanTask thread. That thread classifies the file through
 * the shared FileFilter, builds an item with createItem and stores it with dbHelper.saveItem.
 * Later lookups of book ids and modified times check the maps first, then queryItem, and for book
 * ids finally the book info read from the file, caching whatever they find. forget drops a path
 * from the state maps and the table. All of this state is static, so every caller and thread
 * shares it.
 */
package com.baidu.shucheng91.bookshelf;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndl.NdlBookInfo;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 文件缓存
 * 用于文件扫描、列出当前文件、新书入架、删除新书。
 *
 */
public class BookShelfCache {
	
	/**
	 * 文件状态
	 * 
	 *
	 */
	public static enum FileState {
		/**
		 * 非书架文件
		 */
		NONE,
		/**
		 * 新拷贝文件
		 */
		NEW,
		SLOP;
		
		/**
		 * 根据状态码获取文件的操作状态
		 * 
		 * @param code
		 */
	    public static FileState fromCode(int code) {
	        // Only code 1 maps to NEW; any other code, such as 0 or 2, yields NONE. saveItem
	        // writes the enum ordinal, so NEW round-trips as 1.
	        if (code == 1) {
	            return FileState.NEW;
	        }
	        return NONE;
	    }
	}

	/**
	 * 保存文件的最后修改时间
	 */
	private static Hashtable<String, Long> modifiedTimes = new Hashtable<String, Long>();
	
	/**
	 * 保存文件的状态
	 */
	private static Hashtable<String, FileState> fileStates = new Hashtable<String, FileState>();
	
	/**
	 * Single shared database helper, package-visible so ScanTask can lock on it and save items. It
	 * is built when the class initializes, taking ApplicationInit.appContext as it is at that
	 * moment.
	 */
	static BookShelfDbHelper dbHelper = new BookShelfDbHelper();
	
	/**
	 * 缓存bookid
	 */
	private static HashMap<String, String> bookIds = new HashMap<String, String>();
	/**
	 * 扫描出的新书缓存
	 */
	private static Hashtable<String, FileState> scanStates = new Hashtable<String, FileState>();
	
	/**
	 * 判断是否是已知文件
	 * 
	 * @param book_path 为文件的路径
	 */
	public static final boolean isKnown(String book_path) {
		// A path counts as known once bookIds holds a key for it, even one mapped to a null or
		// empty id, or when it ends in .ndl in any letter case.
		if (bookIds.containsKey(book_path) || book_path.endsWith(".ndl") || book_path.toLowerCase().endsWith(".ndl"))
			return true;
		return false;
	}
	
	/**
	 * 获取书籍的id
	 * 
	 * @param book_path
	 */
	public static String getBookId(String book_path) {
		String book_id = "";
		if (bookIds != null) {
			// Lookup order is the in-memory cache, then the table row, then the book info
			// NdlBookUtils reads from the file. Each hit is cached in bookIds.
			if (!bookIds.containsKey(book_path)) {
				BookShelfItem item = dbHelper.queryItem(book_path);
				if (item != null) {
					bookIds.put(book_path, item.bookId);
				}
			}

			// A cached empty id triggers the file read, so a path whose stored id is empty is
			// reread from the file on every call until an id is found.
			if (TextUtils.isEmpty(bookIds.get(book_path))) {// if book_id is empty, reread file
				NdlBookInfo bookInfo = NdlBookUtils.readBookInfo(book_path);
				if (bookInfo != null) {
					bookIds.put(book_path, bookInfo.getBookId());
				}
			}

			// Can be null when neither the table nor the file supplied an id.
			book_id = bookIds.get(book_path);
		}
		return book_id;
	}
	
	/**
	 * 
	 * 与getBookId()类似，但只有当NdlBookUtils.isNdlFile()成立时才读取文件求bookid。<br/>
	 * 
	 * <br/>
	 * 
	 * @param book_path ，指向文件的路径。
	 * @return bookid.
	 */
	public static String resolveBookId(String book_path) {
		String book_id = "";
		if (bookIds != null) {
			// The table is consulted only for uncached paths whose lowercased name ends in .ndl;
			// other paths go straight to the file check below.
			if ((!bookIds.containsKey(book_path)) && (book_path.toLowerCase(Locale.getDefault()).endsWith(".ndl"))) {
				BookShelfItem item = dbHelper.queryItem(book_path);
				if (item != null) {
					bookIds.put(book_path, item.bookId);
				}
			}

			// Any cached non-null id, even an empty one, is returned as is without touching the
			// file.
			boolean isNull = bookIds.get(book_path) == null;
			if (!isNull) {
				book_id = bookIds.get(book_path);
			} else {
				if (TextUtils.isEmpty(bookIds.get(book_path))) {// if book_id is empty, reread file
					// Only files NdlBookUtils accepts as NDL are read; for others the result stays
					// null.
					if (NdlBookUtils.isNdlFile(book_path)) {
						NdlBookInfo bookInfo = NdlBookUtils.readBookInfo(book_path);
						if (bookInfo != null) {
							bookIds.put(book_path, bookInfo.getBookId());
						}
					}
				}
				book_id = bookIds.get(book_path);
			}
		}
		return book_id;
	}
	
	/**
	 * 计划扫描文件
	 * 
	 * @param path
	 */
	public static boolean scheduleScan(String path) {
		// Returns false for an empty path or a file that does not exist.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				// A path with a recorded state is answered from fileStates without rescanning:
				// true only for NEW.
				if (fileStates.containsKey(path)) {
					return fileStates.get(path) == FileState.NEW;
				} else {
					// The scan time, not the file's own lastModified, becomes the modified time;
					// the same value goes to the ScanTask and into modifiedTimes.
					final long time = System.currentTimeMillis();
					// The scan runs on its own thread, so true is returned before the item is
					// saved and whatever state it ends up with.
					new Thread(new ScanTask(path, time, file)).start();
					modifiedTimes.put(path, time);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取文件的最后修改时间
	 * 
	 * @param file
	 */
	public static long getModifiedTime(File file) {
		// Returns 0 when neither modifiedTimes nor the table has an entry for the absolute path.
		String path = file.getAbsolutePath();
		long time = loadModifiedTime(path);
		if (time == 0) {
			time = loadModifiedTime(path);
		}
		return time;
	}
	
	private static long loadModifiedTime(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Cache first; a table hit is copied into modifiedTimes so later calls skip the
			// database.
			Long time = modifiedTimes.get(path);
			if (time != null) {
				return time;
			} else {
				BookShelfItem item = dbHelper.queryItem(path);
				if (item != null) {
					time = item.modifiedTime;
					modifiedTimes.put(path, time);
					return time;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 删除本地文件时，同时删除其对应的状态信息。
	 * @param path
	 */
	public static void forget(String path) {
		// Clears the path from the three state maps and deletes its table row; its entry in
		// bookIds is left in place.
		if (!TextUtils.isEmpty(path)) {
			fileStates.remove(path);
			scanStates.remove(path);
			modifiedTimes.remove(path);
			dbHelper.deleteItem(path);
		}
	}
	
	/**
	 * 文件过滤器
	 */
	private static volatile FileFilter fileFilter;
	
	public static FileFilter getFileFilter() {
		// Double-checked lazy init: the volatile field lets the unlocked first check see a fully
		// built filter, and the lock stops two threads from building it at once.
		if (fileFilter == null) {
			synchronized (BookShelfCache.class) {
				if (fileFilter == null) {
					Resources res = ApplicationInit.appContext.getResources();
					// The three resource arrays become the classifier's excluded names, included
					// folder names and file extensions.
					String[] excluded = res.getStringArray(R.array.bookShelfFilter);
					String[] included = res.getStringArray(R.array.bookShelfIncludeFolder);
					String[] exts = res.getStringArray(R.array.list_file);
					FileClassifier classifier = new FileClassifier(excluded, included, exts);
					fileFilter = new BookShelfFilter(classifier);
				}
			}
		}
		return fileFilter;
	}
	
	/***
	 * create book item
	 *
	 * @param resPath 路径地址
	 * @param modifiedTime 修改时间
	 * @param state 文件状态
	 */
	public static BookShelfItem createItem(String resPath, long modifiedTime, FileState state) {
		// The item is built only in memory; saving is up to the caller, as ScanTask does with
		// dbHelper.saveItem.
		BookShelfItem item = new BookShelfItem(resPath);
		item.modifiedTime = modifiedTime;
		item.state = state;
		// Book info is read only for NDL files; the id also goes into bookIds, so later getBookId
		// calls skip the database.
		if (NdlBookUtils.isNdlFile(item.path)) {
			NdlBookInfo bookInfo = NdlBookUtils.readBookInfo(item.path);
			if (bookInfo != null) {
				item.bookId = bookInfo.getBookId();
				bookIds.put(item.path, item.bookId);
			}
		}
		return item;
	}	

	
	
	/**
	 * Mutable record for one table row; name is not filled from the table and prints as null in
	 * toString.
	 */
	public static final class BookShelfItem {
		
		/**
		 * 书架的名字
		 */
		public String name;
		/**
		 * Stored in the create_time column; for scanned items it holds the scan time set by
		 * scheduleScan.
		 */
		public long modifiedTime;
		public FileState state;
		/**
		 * 文件的路径
		 */
		public String path;
		/**
		 * book的id
		 */
		public String bookId;
		
		/**
		 * bookshelfitem 构造函数
		 * 
		 * @param path 系统的路径
		 */
		public BookShelfItem(String path) {
			this.path = path;
		}
		
		/**
		 * 对书架类型进行转化
		 */
		@Override
		public final String toString() {
			// Example: name null, state NEW, time 12345 and path /a/b.txt give
			// [null]-[NEW]-[12345]: /a/b.txt.
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(name).append("]-")
			  .append("[").append(state).append("]-")
			  .append("[").append(modifiedTime).append("]: ")
			  .append(path);
			return sb.toString();
		}
	}
		
	
	/**
	 * Opens book_shelf_item.db at schema version 2. Each query, save and delete is synchronized on
	 * the helper, and each opens the writable database and closes it again before returning.
	 */
	public final static class BookShelfDbHelper extends SQLiteOpenHelper {
		
		/**
		 * 表的列
		 */
		private static final String[] columns = new String[] {
			"_id", "absolute_path", "file_md5", "create_time", "flag", "book_id"
		};

		public BookShelfDbHelper() {
			super(ApplicationInit.appContext, "book_shelf_item.db", null, 2);
		}
		
		@Override
		public final void onCreate(SQLiteDatabase db) {
			try {
				// Column order must match the columns[] indexes and the cursor reads in queryItem:
				// 1 path, 3 time, 4 flag, 5 book id.
				String sql = "create table if not exists book_shelf_items ("
					+ "_id integer primary key autoincrement, "
					+ "absolute_path text, " // 1
					+ "file_md5 text, " // 2
					+ "create_time long, " // 3
					+ "flag int, " // 4
					+ "book_id text" // 5
					+ ")";
				db.execSQL(sql);
			} catch (Exception e) {
				// Errors are only logged, not thrown, so callers of the helper see no failure
				// here.
				ErrorLogger.error(e);
			}
		}
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			try {
				if (oldVer <= 0) {
					String sql = "create table if not exists book_shelf_items ("
							+ "_id integer primary key autoincrement, "
							+ "absolute_path text, " // 1
							+ "file_md5 text, " // 2
							+ "create_time long, " // 3
							+ "flag int, " // 4
							+ "book_id text" // 5
							+ ")";
					db.execSQL(sql);
				}
				// A version 1 table lacks book_id; adding it lets the index-5 reads and writes
				// work.
				if (oldVer < 2) {
					String sql = "alter table book_shelf_items add book_id text";
					db.execSQL(sql);
				}
			} catch (Exception e) {
				ErrorLogger.error(e);
			}
		}
		
		@Override
		public final synchronized SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}
		
		@Override
		public final void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
		
		/**
		 * query item by path
		 * 
		 * @param path
		 */
		public final synchronized BookShelfItem queryItem(String path) {
			BookShelfItem item = null;
			// Matches on absolute_path and reads only the first row when several share a path.
			if (!TextUtils.isEmpty(path)) {
				Cursor cursor = null;
				SQLiteDatabase db = null;
				try {
					db = super.getWritableDatabase();
					if (db != null && db.isOpen()) {
						cursor = db.query("book_shelf_items", columns, columns[1] + "=?",
								new String[] {
									path
								}, null, null, null);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							if (cursor != null && !cursor.isClosed()) {
								// The item's path comes from the row, and its state comes from the
								// flag through fromCode.
								item = new BookShelfItem(cursor.getString(1));
								item.modifiedTime = cursor.getLong(3);
								item.state = FileState.fromCode(cursor.getInt(4));
								item.bookId =  cursor.getString(5);
							}
						}
					}
				} catch (Exception e) {
					ErrorLogger.error(e);
				} finally {
					// Cursor and database are closed even on error, so each call reopens the
					// database.
					closeCursor(cursor);
					closeDatabase(db);
				}
			}
			// Only non-empty ids are cached here; null is returned when the path is empty or
			// absent or the query failed.
			if (item != null && (!TextUtils.isEmpty(item.bookId))) {
				bookIds.put(item.path, item.bookId);
			}
			return item;
		}
		
		/**
		 * 保存书架项目
		 * 
		 * @param item
		 */
		public final synchronized void saveItem(BookShelfItem item) {
			// Updates by path first and inserts only when no row changed, so saving a path that
			// already has a row never adds another.
			if (item != null) {
				SQLiteDatabase db = null;
				try {
					db = super.getWritableDatabase();
					String whereClause = columns[1] + "=?";
					String[] whereArgs = new String[] {
						item.path
					};
					ContentValues values = new ContentValues();
					// The flag stores the enum ordinal: NONE 0, NEW 1, SLOP 2. A null state throws
					// here and is only logged, leaving the table untouched.
					values.put(columns[4], item.state.ordinal());
					values.put(columns[3], item.modifiedTime);
					values.put(columns[5], item.bookId);
					int num = db.update("book_shelf_items", values, whereClause, whereArgs);
					if (num <= 0) { // can not find path
						// The path column is set only for the insert; updates never rewrite it.
						values.put(columns[1], item.path);
						db.insert("book_shelf_items", null, values);
					}
				} catch (Exception e) {
					ErrorLogger.error(e);
				} finally {
					closeDatabase(db);
				}
			}
		}
		
		/**
		 * delete a book shelf item
		 * 
		 * @param path 系统的路径
		 */
		public final synchronized void deleteItem(String path) {
			if (!TextUtils.isEmpty(path)) {
				SQLiteDatabase db = null;
				try {
					db = super.getWritableDatabase();
					// Nothing is deleted when the database is closed or opened read-only.
					if (db != null && db.isOpen() && (!db.isReadOnly())) {
						String whereClause = columns[1] +"=?";
						String[] whereArgs = new String[] {
							path
						};
						db.delete("book_shelf_items", whereClause, whereArgs);
					}
				} catch (Exception e) {
					ErrorLogger.error(e);
				} finally {
					closeDatabase(db);
				}
			}
		}
		
		/**
		 * close database
		 * 
		 * @param db
		 */
		private synchronized void closeDatabase(SQLiteDatabase db) {
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					ErrorLogger.debug(e);
				}
			}
		}
		
		/**
		 * 关闭游标
		 * 
		 * @param cursor
		 */
		private static void closeCursor(Cursor cursor) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					ErrorLogger.debug(e);
				}
			}
		}
	}
}
