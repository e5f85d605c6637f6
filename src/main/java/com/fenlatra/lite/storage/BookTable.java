/*
 * Stores book records in a "book" table inside a named database, with one instance per database
 * name (InnerDB or ExternalDB). open must run first: it opens the database and creates the table.
 * Every query, save and delete then checks that the database is open, and otherwise returns an
 * empty collection, null or false. Rows are keyed by absolutePath and read back by position
 * through readBook, so bookColumns, the create statement and readBook must keep the same column
 * order.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookTable extends BaseDatabase {
	private SQLiteDatabase database;

	private String dbName;
	private Context context;
	/**
	 * This order matches the create statement in open and the positional reads in readBook; index
	 * 0 is the primary key.
	 */
	private static final String[] bookColumns = new String[] { "absolutePath", "bookID", "siteID", "bookName", "resType", "readUrl","createTime" };

	/**
	 * Private so that instances come only from newInnerDb and newExternalDb, which fix the
	 * database name.
	 */
	private BookTable(Context context,String name){
		this.context = context;
		this.dbName = name;
	}
	
	public static BookTable newInnerDb(Context appContext){
		return new BookTable(appContext, "InnerDB");
	}
	
	public static BookTable newExternalDb(Context appContext){
		return new BookTable(appContext, "ExternalDB");
	}
	
	@Override
	public final boolean open() {
		try{
			// With a null context nothing is opened, yet open still returns true; database then
			// stays null, and later calls fall back to their empty results.
			if (null != context) {
				database = DbUtils.openDatabase(dbName, null);
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("create table if not exists book");
				stringBuilder.append("(");
				// key
				stringBuilder.append(bookColumns[0]).append(" varchar primary key");
				// fields
				stringBuilder.append(",");
				stringBuilder.append(bookColumns[1]).append(" varchar");
				stringBuilder.append(",");
				stringBuilder.append(bookColumns[2]).append(" varchar");
				stringBuilder.append(",");
				stringBuilder.append(bookColumns[3]).append(" varchar");
				stringBuilder.append(",");
				stringBuilder.append(bookColumns[4]).append(" varchar");
				stringBuilder.append(",");
				stringBuilder.append(bookColumns[5]).append(" varchar");
				stringBuilder.append(",");
				// createTime is written as an unquoted number in saveBook and read with getLong in
				// readBook.
				stringBuilder.append(bookColumns[6]).append(" long");
				stringBuilder.append(")").append(";");
				database.execSQL(stringBuilder.toString());
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Maps each book by its absolutePath and leaves out rows whose path is null or empty. On any
	 * error it returns the entries read so far.
	 */
	public final HashMap<String, BookRow> getAllBooksMap() {
		HashMap<String, BookRow> books = new HashMap<String, BookRow>();
		Cursor cursor = null;
		try {
			if (null != database && database.isOpen()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from book").append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if (null != cursor && cursor.getCount() > 0) {
					int count = cursor.getCount();
					cursor.moveToFirst();
					// The loop runs getCount times rather than testing moveToNext, stepping
					// through each row once.
					for (int i = 0; i < count; i++) {
						BookRow book = readBook(cursor);
						if(null != book && ! TextUtils.isEmpty(book.getAbsolutePath())){
							books.put(book.getAbsolutePath(), book);	
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return books;
	}
	
	/**
	 * Unlike getAllBooksMap, this keeps rows with empty paths and preserves the cursor's row
	 * order.
	 */
	public final ArrayList<BookRow> getAllBooks() {
		ArrayList<BookRow> books = new ArrayList<BookRow>();
		Cursor cursor = null;
		try {
			if (null != database && database.isOpen()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from book").append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if (null != cursor && cursor.getCount() > 0) {
					int count = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						BookRow book = readBook(cursor);
						if (null != book) {
							books.add(book);
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return books;
	}
	
	/**
	 * Returns only the first matching row. Returns null when the id is empty, the database is
	 * closed, nothing matches or the query fails.
	 */
	public final BookRow findBookById(String bookID){
		BookRow book = null;
		Cursor cursor = null;
		try{
			if(null != database && database.isOpen() && ! TextUtils.isEmpty(bookID)){
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from book ");
				stringBuilder.append("where ");
				stringBuilder.append(bookColumns[1]).append(" = ").append(quote(bookID));
				stringBuilder.append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if(null != cursor && cursor.getCount() > 0){
					cursor.moveToFirst();
					book = readBook(cursor);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			closeCursor(cursor);
		}
		return book;
	}	
	
	/**
	 * absolutePath is the primary key, so at most one row can match.
	 */
	public final BookRow findBookByPath(String bookPath){
		BookRow book = null;
		Cursor cursor = null;
		try{
			if(null != database && database.isOpen() && ! TextUtils.isEmpty(bookPath)){
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from book ");
				stringBuilder.append("where ");
				stringBuilder.append(bookColumns[0]).append(" = ").append(quote(bookPath));
				stringBuilder.append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if(null != cursor && cursor.getCount() > 0){
					cursor.moveToFirst();
					book = readBook(cursor);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			closeCursor(cursor);
		}
		return book;
	}	
	
	/**
	 * Reads columns by position 0 to 6, which relies on select * returning them in the order open
	 * created them.
	 */
	private static BookRow readBook(Cursor cursor){
		int index = 0;
		// 书籍绝对路径
		String absolutePath = cursor.getString(index++);
		// 书籍ID
		String bookID = cursor.getString(index++);
		// 书籍站点ID
		String siteID = cursor.getString(index++);
		// 书籍名
		String bookName = cursor.getString(index++);
		// 资源类型
		String resType = cursor.getString(index++);
		// 资源路径
		String readUrl = cursor.getString(index++);
		// 创建时间
		long createTime = cursor.getLong(index++);
		return new BookRow(absolutePath, bookID, siteID, bookName, resType, readUrl, createTime);
	}

	/**
	 * Uses insert or replace keyed on absolutePath, so saving a book whose path already exists
	 * overwrites that row. Returns false for a null book, an empty path, a closed database or a
	 * failed statement.
	 */
	public final boolean saveBook(BookRow book) {
		try {
			if (null != database && database.isOpen() && null != book) {
				if (!TextUtils.isEmpty(book.getAbsolutePath())) {
					String field0 = bookColumns[0];
					String field1 = bookColumns[1];
					String field2 = bookColumns[2];
					String field3 = bookColumns[3];
					String field4 = bookColumns[4];
					String field5 = bookColumns[5];
					String field6 = bookColumns[6];
					String value0 = quote(book.getAbsolutePath());
					String value1 = quote(book.getBookId());
					String value2 = quote(book.getSiteId());
					String value3 = quote(book.getBookName());
					String value4 = quote(book.getResType());
					String value5 = quote(book.getReadUrl());
					long value6 = book.getCreateTime();

					database.execSQL("insert or replace into " + " book" + " (" + field0 + "," + field1 + "," + field2 + "," + field3 + "," + field4 + "," + field5 + "," + field6 + ")" + "values" + "(" + value0 + "," + value1 + "," + value2 + "," + value3 + "," + value4 + "," + value5 + "," + value6 + ")" + ";");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true once the delete runs, even when no row had that path.
	 */
	public final boolean deleteBook(String bookPath) {
		try {
			if (null != database && database.isOpen()) {
				if (!TextUtils.isEmpty(bookPath)) {
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("delete from book ");
					sqlBuilder.append("where ");
					sqlBuilder.append(bookColumns[0]).append(" = ").append(quote(bookPath));
					sqlBuilder.append(";");
					database.execSQL(sqlBuilder.toString());
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Every query method calls this from its finally block, so cursors are released on success and
	 * on error.
	 */
	private static void closeCursor(Cursor cursor) {
		try {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void close() {
		try {
			if (null != database && database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
