/*
 * Removes a book with its stored records, and builds a BookRecord from a book file. deleteBook
 * first looks up the record, then clears the book and book-info tables, the cache and its index
 * entry. It then branches on whether the path is a zso file. For a local file it removes the file,
 * bookmarks, history and download entry. For a zso book it cleans up by book id, covering
 * settings, reading records and per-book databases, and starts a background removal of the chapter
 * directory. Each store is opened and closed around a single call, and caught exceptions are
 * logged.
 */
package com.melmemex.shucheng.bookread;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.shucheng.bookread.chaptercache.BookInfo;
import com.fenlatra.lite.storage.BookDatabases;
import com.fenlatra.lite.storage.BookRecord;
import com.fenlatra.lite.store.FlagListStore;
import com.fenlatra.lite.c.store.BookDb;
import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.c.store.RecordDb;
import com.fenlatra.lite.c.store.SettingsDb;
import com.fenlatra.lite.c.helper.BookCacheOps;
import com.fenlatra.lite.c.helper.BookInfoHelper;
import com.fenlatra.lite.ui.book.BookBroadcasts;

import java.io.File;

/**
 * @ClassName: BookOpener
 * @Description: 删除书籍及构建书籍信息
 */
public final class BookOpener
{
	/**
	 * 删除书籍及其相关记录
	 * @param filePath 书籍文件路径
	 */
	public static void deleteBook(String filePath)
	{
		// A null or empty path does nothing, not even the final broadcast.
		if (!TextUtils.isEmpty(filePath))
		{
			//书籍
			BookRecord bookInfo = null;
			// The record is read before any table is cleared. The zso branch needs its id, read
			// URL and type, and does no further cleanup when it is null.
			bookInfo = BookInfoHelper.findBookByName(filePath);

			//删除数据库记录
			BookDb bookDb = null;
			// Each store follows open, one call, then close in finally, so the handle is released
			// whether or not the delete throws.
			try
			{
				bookDb = BookDb.getInstance();
				bookDb.open();
				bookDb.deleteByPath(filePath);
			} catch (Exception e1)
			{
			    ErrorLogger.e(e1);
			} finally
			{
				if (bookDb != null)
				{
					bookDb.close();
				}
			}

			BookInfoDb bookInfoDb = null;
			try
			{
				bookInfoDb = BookInfoDb.getInstance();
				bookInfoDb.open();
				bookInfoDb.deleteByPath(filePath);
			} catch (Exception e2)
			{
			    ErrorLogger.e(e2);
			} finally
			{
				if (bookInfoDb != null)
				{
					bookInfoDb.close();
				}
			}

			//删除缓存
			BookCacheOps.delete(filePath);

			//删除缓存中的索引
			FlagListStore.getInstance().remove(filePath);

			// 非zso文件：删除文件及本地记录；zso文件：删除在线书籍的记录及章节目录
			if(!BookCacheHelper.isZsoFile(filePath))
			{
				//删除文件
				File file = new File(filePath);
				// Only files whose path contains the app directory are deleted from disk; other
				// files stay in place although their records are removed.
				if (file.exists() && filePath.contains(FileResolver.getAppDir()))
				{
					file.delete();
				}

				//删除书签
				ReadMarkStore readMarkStore = null;
				try
				{
					readMarkStore = new ReadMarkStore();
					readMarkStore.openDatabase();
					readMarkStore.deleteByFileName(filePath);
				} catch (Exception e)
				{
				    ErrorLogger.e(e);
				} finally
				{
					readMarkStore.close();
				}

				HistoryDb history = null;
				try
				{
					history = new HistoryDb();
					history.openDatabase();
					history.markHistoryDeleted(filePath);
				} catch (Exception e)
				{
				    ErrorLogger.e(e);
				} finally
				{
					history.closeDatabase();
				}
				// 删除对应的下载记录
				DownloadDatabase.deleteByPath(ApplicationInit.appContext, file.getAbsolutePath());
			}
			else
			{
				// A zso path without a stored record has no book id, so nothing beyond the shared
				// steps above is removed.
				if (bookInfo != null)
				{
					//删除文件
					File file = new File(filePath);
					if (file.exists() && filePath.contains(FileResolver.getAppDir()))
					{
						file.delete();
					}

					//删除书签
					ReadMarkStore readMarkStore = null;
					try
					{
						readMarkStore = new ReadMarkStore();
						readMarkStore.openDatabase();
						readMarkStore.deleteBookMarks(filePath, bookInfo.getBookId());
					} catch (Exception e)
					{
					    ErrorLogger.e(e);
					} finally
					{
						readMarkStore.close();
					}

					//删除网络书籍的历史记录
					HistoryDb history = null;
					try
					{
						history = new HistoryDb();
						history.openDatabase();

						String onlineReadUrl = bookInfo.getReadUrl();
						// The history type comes from the read URL, and the first match wins. Read
						// or listen online gives 0, comic gives 1, restype=8 or listenbook gives
						// 2, and magazine gives 3. Any other URL keeps 0. For example, a URL
						// containing ndaction:readcomic gives 1.
						int historyType = 0;
						if (!TextUtils.isEmpty(onlineReadUrl))
						{
							if (onlineReadUrl.contains("ndaction:readonline") || onlineReadUrl.contains("ndaction:listenonline"))
							{
								historyType = 0;
							}
							else if (onlineReadUrl.contains("ndaction:readcomic"))
							{
								historyType = 1;
							}
							else if (onlineReadUrl.contains("restype=8") || onlineReadUrl.contains("ndaction:listenbook"))
							{
								historyType = 2;
							}
							else if (onlineReadUrl.contains("ndaction:readmag"))
							{
								historyType = 3;
							}
						} else
						{
							String bookType = bookInfo.getBookType();
							// With no URL, type "5" maps to 0. Since 0 is also the default, every
							// book without a URL ends up as type 0.
							if (String.valueOf(5).equals(bookType))
							{
								historyType = 0;
							}
						}
						history.markHistoryDeletedByType(historyType, bookInfo.getBookId());
					} catch (Exception e)
					{
					    ErrorLogger.e(e);
					} finally
					{
						history.closeDatabase();
					}

					//删除设置
					String bookId = bookInfo.getBookId();
					SettingsDb sdb2 = null;
					try
					{
						sdb2 = SettingsDb.getInstance();
						sdb2.open();
						sdb2.remove(bookId);
					} catch (Exception e)
					{
					    ErrorLogger.e(e);
					} finally
					{
						if (sdb2 != null)
						{
							sdb2.close();
						}
					}

					//删除阅读记录
					RecordDb rdb2 = null;
					try
					{
						rdb2 = RecordDb.getInstance();
						rdb2.open();
						rdb2.remove(bookId);
					} catch (Exception e)
					{
					    ErrorLogger.e(e);
					} finally
					{
						if (rdb2 != null)
						{
							rdb2.close();
						}
					}

					BookDatabases.deleteBookDatabases(ApplicationInit.appContext, bookId);

					// The chapter directory is removed on its own thread, so deleteBook can
					// return, and send its broadcast, before the files are gone.
					BookDirScanThread bookDirScanThread = new BookDirScanThread(bookId);
					bookDirScanThread.start();
				}
			}

			// Sent after both branches so history views refresh.
			BookBroadcasts.sendHistoryChanged(ApplicationInit.appContext);
		}
	}

	/**
	 * For a zso file the fields come from the parsed book info. Otherwise only the absolute path
	 * is set and the other text fields are empty strings. Both cases stamp the current time in
	 * milliseconds.
	 */
	public static BookRecord buildBookInfo(File file)
	{
		if (BookCacheHelper.isZsoFile(file.getAbsolutePath()))
		{
			BookInfo info = BookCacheHelper.parseBookInfo(file.getAbsolutePath());
			return new BookRecord(file.getAbsolutePath(), info.getAuthor(), info.getPath()
					, info.getBookId(), info.getCoverUrl()
					, info.getChapterUrl(), System.currentTimeMillis());
		}
		else
		{
			return new BookRecord(file.getAbsolutePath(), "", "", ""
					, "", "", System.currentTimeMillis());
		}
	}
}
