/*
 * Stores a book's chapter list for one site: each instance targets a database derived from the
 * book path and a table named after the site ID. open opens the database, creates the table if it
 * is absent, adds the sourceUrl column when missing and sets the schema version to 1. Every other
 * method first checks that the database is open. Chapters are written through buildReplaceSql with
 * insert or replace keyed on chapterIndex, and read back by position through readChapter.
 * chapterColumns, the create statement, buildReplaceSql and readChapter must therefore keep the
 * same column order.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class ChapterTable extends BookDatabases {
	private SQLiteDatabase database;
	/**
	 * Per-site table name built in the constructor; for example, siteID "12" gives
	 * "Site_Chapter_12".
	 */
	private final String tableName;
	/**
	 * Database name taken from chapterTableName(bookPath), so all sites of one book share one
	 * database, each in its own table.
	 */
	private final String dbPath;
	/**
	 * open writes this to the database through setVersion after the table is ensured.
	 */
	private final int version = 1;
	/**
	 * Twelve columns in positional order; index 0, chapterIndex, is the primary key.
	 */
	private static final String[] chapterColumns = new String[]{
		"chapterIndex",  // 下标
		"chapterId",  // 章节ID
		"chapterName",// 章节名
		"chapterSiteID",  // 章节站点ID 
		"chapterURL", // 章节URL
		"chapterAbsURL",
		"chapterRegex",  // 章节Regex
		"chapterFlag",
		"chapterCharSet", // 章节字符集
		"mixedChapterId", // 混合源章节ID
		"useUnicode",
		"sourceUrl"
	};
	private Context context;
	
	private ChapterTable(Context context, String bookPath, String siteID){
		this.context = context;
		dbPath = chapterTableName(bookPath);
		// siteID is formatted with %s, so the default locale does not change the name; a null
		// siteID yields "Site_Chapter_null".
		tableName = String.format(Locale.getDefault(), "Site_Chapter_%1$s", siteID);
	}
	
	/** Same as {@link #newInstance(Context, String, String)}. */
	public static ChapterTable create(Context appContext, String bookPath, String siteID) {
		return newInstance(appContext, bookPath, siteID);
	}

	public static ChapterTable newInstance(Context appContext, String bookPath, String siteID){
		return new ChapterTable(appContext, bookPath, siteID);
	}
	
	@Override
	public final boolean open() {
		try{
			if(null != context){
				// open database
				database = DbUtils.openDatabase(dbPath, null);
				StringBuilder stringBuilder = new StringBuilder();
				// create table
				stringBuilder.append("create table if not exists ").append(tableName);
				stringBuilder.append("(");
				// With chapterIndex as the primary key there is one row per index, so saving a
				// chapter at an existing index replaces that row.
				stringBuilder.append(chapterColumns[0]).append(" int").append(" primary key");
				// fields
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[1]).append(" int");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[2]).append(" varchar");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[3]).append(" varchar");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[4]).append(" varchar");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[5]).append(" varchar");

				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[6]).append(" varchar");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[7]).append(" int");

				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[8]).append(" varchar");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[9]).append(" int");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[10]).append(" int");
				
				stringBuilder.append(",");
				stringBuilder.append(chapterColumns[11]).append(" varchar");
				
				stringBuilder.append(")").append(";");
				database.execSQL(stringBuilder.toString());
				
				// older tables may lack the sourceUrl column
				if(!DbUtils.hasColumn(database, tableName, chapterColumns[11])){
					DbUtils.addColumn(database, tableName, chapterColumns[11], "varchar");
				}
				// Runs on each open after the column check, so an upgraded table ends at version
				// 1.
				database.setVersion(version);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the number of rows in this site's table, or 0 when the database is closed or the
	 * query fails.
	 */
	public final long count(){
		long count = 0L;
		Cursor cursor = null;
		try{
			if(null != database && database.isOpen()){
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append("select count(*) from ").append(tableName);
				sqlBuilder.append(";");
				cursor = database.rawQuery(sqlBuilder.toString(), null);
				if(null != cursor && cursor.getCount() > 0){
					cursor.moveToFirst();
					count = cursor.getLong(0);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * Looks up the row whose chapterIndex equals the argument; returns null when none exists or on
	 * error.
	 */
	public final Chapter getChapter(int chapterIndex) {
		Chapter chapter = null;
		Cursor cursor = null;
		try {
			if (null != database && database.isOpen()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from ").append(tableName).append(" ");
				stringBuilder.append("where ");
				stringBuilder.append(chapterColumns[0]).append(" = ").append(chapterIndex);
				stringBuilder.append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if (null != cursor && cursor.getCount() > 0) {
					cursor.moveToFirst();
					chapter = readChapter(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return chapter;
	}
	

	/**
	 * Ordering by chapterIndex returns chapters by index whatever the insertion order. Returns an
	 * empty list when the database is closed or on error.
	 */
	public final ArrayList<Chapter> getAllChapters() {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		Cursor cursor = null;
		try {
			if (null != database && database.isOpen()) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("select * from ").append(tableName).append(" ");
				stringBuilder.append("order by ").append(chapterColumns[0]);
				stringBuilder.append(";");
				cursor = database.rawQuery(stringBuilder.toString(), null);
				if (null != cursor && cursor.getCount() > 0) {
					int count = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						chapters.add(readChapter(cursor));
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return chapters;
	}
	
	/**
	 * The first nine columns are read without guards. The last three are each wrapped so that a
	 * failed read keeps a default: mixedChapterId falls back to chapterId, useUnicode to 0 and
	 * sourceUrl to an empty string.
	 */
	private static Chapter readChapter(Cursor cursor) {
		int index = 0;
		int chapterIndex = cursor.getInt(index++);
		int chapterId = cursor.getInt(index++);
		String chapterName = cursor.getString(index++);
		String siteID = cursor.getString(index++);
		String chapterURL = cursor.getString(index++);
		String chapterAbsUrl = cursor.getString(index++);
		String chapterRegex = cursor.getString(index++);
		int chapterFlag = cursor.getInt(index++);
		String chapterCharset = cursor.getString(index++);
		int mixedChapterId = chapterId;
		try{
			// index is advanced before getInt runs, so even if this read fails the next read still
			// uses the following column.
			mixedChapterId = cursor.getInt(index++);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		int useUnicode = 0;
		try{
			useUnicode = cursor.getInt(index++);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		String sourceURL = "";
		try{
			sourceURL = cursor.getString(index++);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return new Chapter(chapterIndex, chapterId, chapterName, siteID, chapterURL, chapterAbsUrl, chapterRegex, chapterCharset, chapterFlag, mixedChapterId, useUnicode, sourceURL);
	}

	/**
	 * All chapters go in one transaction: if any statement throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls back every insert and the method returns false. A null or
	 * empty list also returns false without committing anything.
	 */
	public final boolean saveChapters(ArrayList<Chapter> chapters) {
		boolean result = false;
		if(null != database && database.isOpen()){
			database.beginTransaction();
			try {
				if (null != chapters && !chapters.isEmpty()) {
					for(Chapter chapter: chapters){
						String sql = buildReplaceSql(chapter);
						// buildReplaceSql returns an empty string for chapters it rejects, so
						// those chapters are skipped without failing the batch.
						if(! TextUtils.isEmpty(sql)){
							database.execSQL(sql);
						}
					}
					database.setTransactionSuccessful();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.endTransaction();
		}
		return result;
	}
	
	/**
	 * Single-row form of saveChapters, run outside any transaction. Returns false when the chapter
	 * is null or its chapterId is 0 or less.
	 */
	public final boolean saveChapter(Chapter chapter){
		try{
			if (null != database && database.isOpen()) {
				String sql = buildReplaceSql(chapter);
				if(! TextUtils.isEmpty(sql)){
					database.execSQL(sql);
					return true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes the chapter at chapterIndex and every later one; a negative index is refused and
	 * returns false.
	 */
	public final boolean deleteChaptersFrom(int chapterIndex) {
		try {
			if (null != database && database.isOpen()) {
				if (chapterIndex >= 0) {
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("delete from ").append(tableName).append(" ");
					sqlBuilder.append("where ");
					// For integers, "> chapterIndex-1" equals ">= chapterIndex". For example, 5
					// gives "> 4" and deletes indexes 5, 6 and on, while 0 gives "> -1" and clears
					// all non-negative indexes.
					sqlBuilder.append(chapterColumns[0]).append(" > ").append(chapterIndex-1);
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
	 * Builds one insert or replace statement covering all twelve columns. Returns an empty string
	 * when the chapter is null or its chapterId is 0 or less.
	 */
	private String buildReplaceSql(Chapter chapter){
		StringBuilder outerBuilder = new StringBuilder();
		if(null != chapter && chapter.getChapterId() > 0){
			outerBuilder.append("insert or replace into ").append(" ").append(tableName).append(" ");
			outerBuilder.append("(");
			outerBuilder.append(chapterColumns[0]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[1]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[2]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[3]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[4]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[5]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[6]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[7]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[8]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[9]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[10]);
			outerBuilder.append(",");
			outerBuilder.append(chapterColumns[11]);
			outerBuilder.append(")");
			
			outerBuilder.append("values");
			outerBuilder.append("(");
			// chapterIndex
			outerBuilder.append(chapter.getIndex());
			outerBuilder.append(",");
			// chapterId
			outerBuilder.append(chapter.getChapterId());
			outerBuilder.append(",");
			// name
			outerBuilder.append(quote(chapter.getName()));
			outerBuilder.append(",");
			// siteID
			outerBuilder.append(quote(chapter.getSiteId()));
			outerBuilder.append(",");
			// URL
			outerBuilder.append(quote(chapter.getUrl()));
			outerBuilder.append(",");
			// absolute URL
			outerBuilder.append(quote(chapter.getAbsUrl()));
			outerBuilder.append(",");
			// Regex
			outerBuilder.append(quote(chapter.getRegex()));
			outerBuilder.append(",");
			// flag
			outerBuilder.append(chapter.getFlag());
			outerBuilder.append(",");
			// charset
			outerBuilder.append(quote(chapter.getCharset()));
			outerBuilder.append(",");
			// mixedChapterId
			outerBuilder.append(chapter.getMixedChapterId());
			outerBuilder.append(",");
			// useUnicode
			outerBuilder.append(chapter.getUseUnicode());
			outerBuilder.append(",");
			// sourceUrl
			outerBuilder.append(quote(chapter.getSourceUrl()));
			outerBuilder.append(")");
			
			outerBuilder.append(";");
		}
		return outerBuilder.toString();
	}
	
	/**
	 * The query methods call this from their finally blocks, so cursors close on success and on
	 * error.
	 */
	private static void closeCursor(Cursor cursor){
		try{
			if(null != cursor && ! cursor.isClosed()){
				cursor.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Closes the handle only if it is open, so calling close twice, or before open, does nothing.
	 */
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
