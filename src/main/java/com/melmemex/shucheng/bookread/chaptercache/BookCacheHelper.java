/*
 * Packs online books into local .zso files and opens them in the reader. downloadAndPackBook
 * fetches book metadata, writes it as BookInfo.xml under chapter/<bookId>/, downloads the cover
 * next to it, zips both into a .zso file and records that file in several stores. parseBookInfo
 * extracts that XML again. The open methods take a saved reading position from history or a
 * favorite record. They launch TextViewerActivity at once when the chapter is cached; otherwise a
 * worker thread calls openChapterNow, which may fetch the chapter. A class-locked map of book ids
 * is shared by downloadAndPackBook and clearBookCache, so clearing a book while its download runs
 * stops that download before the zip is written.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.zip.ZipJNIInterface;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.nd.android.pandareaderlib.util.XmlHelper;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.BookOpener;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.storage.UpdateInfo;
import com.fenlatra.lite.storage.WriteMode;
import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.c.helper.BookInfoHelper;
import com.fenlatra.lite.c.helper.EntryCacheOps;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.c.helper.SettingsHelper;
import com.fenlatra.lite.store.FlagListStore;
import com.fenlatra.lite.response.BookInfo.BookInfoData;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.fenlatra.lite.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public final class BookCacheHelper {

	/**
	 * Holds only static helpers, so the private constructor blocks instantiation.
	 */
	private BookCacheHelper() {
	}

	/**
	 * Key and value are both the book id; a non-empty value means downloadAndPackBook is running
	 * for it. Every read and write holds the BookCacheHelper.class lock, because volatile covers
	 * only the field reference and not the map's contents.
	 */
	private static volatile HashMap<String, String> booksInProgress = new HashMap<String, String>();

	/**
	 * Example: bookId "123" and siteId "7" give "123_7".
	 */
	public static String joinCacheKey(String bookId, String siteId) {
		return bookId + "_" +siteId;
	}

	/**
	 * Relative path such as "chapter/123/"; downloadAndPackBook and getCoverPath build the same
	 * string inline, so a change here must be made there too.
	 */
	public static String chapterDir(final String bookId) {
		return "chapter/" + bookId + "/";
	}

	/**
	 * Example: bookId "123" and siteId "7" give "chapter/123/7/".
	 */
	public static String chapterSubDir(String bookId, String siteId) {
		return chapterDir(bookId) + siteId + "/";
	}

	/**
	 * The suffix check ignores case, so "a.ZSO" is true; the name must be longer than four
	 * characters, so ".zso" by itself is false.
	 */
	public static boolean isZsoFile(final String fileName) {
		return !TextUtils.isEmpty(fileName) && fileName.length() > 4
				&& fileName.substring(fileName.length() - 4).toLowerCase(Locale.getDefault()).equals(".zso");
	}

	/**
	 * Removing the progress mark first makes a running downloadAndPackBook for this book stop at
	 * its check after the cover download. The file is then deleted from the BookInfoHelper record,
	 * and the BookImporter record is used only when the first one has no path.
	 */
	public static void clearBookCache(String bookId) {
		removeInProgress(bookId);

		BookRow book = BookInfoHelper.findBook(bookId);
		if (book != null && !TextUtils.isEmpty(book.getPath())) {
			BookOpener.deleteBook(book.getPath());
		} else {
			book = BookImporter.getBook(bookId);
			if (book != null && !TextUtils.isEmpty(book.getPath())) {
				BookOpener.deleteBook(book.getPath());
			}
		}
	}

	/**
	 * True if the path from either the BookInfoHelper record or the BookImporter record exists on
	 * disk; BookImporter is asked only when the first check fails.
	 */
	public static boolean bookFileExists(String bookId) {
		boolean exists = false;
		BookRow book = BookInfoHelper.findBook(bookId);
		if (book != null && !TextUtils.isEmpty(book.getPath())) {
			File file = new File(book.getPath());
			exists = file.exists();
		}

		if (exists) {
			return true;
		}

		book = BookImporter.getBook(bookId);
		if (book != null && !TextUtils.isEmpty(book.getPath())) {
			File file = new File(book.getPath());
			exists = file.exists();
		}

		return exists;
	}

    /**
     * Returns the BookInfoHelper path only if that file exists. Otherwise it returns the
     * BookImporter path even when that file is missing, or, without a BookImporter record, the
     * first record's path or "".
     */
    public static String getBookFilePath(String bookId) {
        boolean exists = false;
        String path = "";
        BookRow book = BookInfoHelper.findBook(bookId);
        // Assigning inside the condition keeps the first record's path in path even when its file
        // is missing, and that value is returned if BookImporter has no record.
        if (book != null && !TextUtils.isEmpty(path = book.getPath())) {
            File file = new File(path);
            exists = file.exists();
        }

        if (exists) {
            return path;
        }

        book = BookImporter.getBook(bookId);
        if (book != null) {
            path = book.getPath();
        }

        return path;
    }

	private static void removeInProgress(String bookId) {
		synchronized (BookCacheHelper.class) {
			BookCacheHelper.booksInProgress.remove(bookId);
		}
	}

	/**
	 * Counts a book as in progress only when its map value is non-empty.
	 */
	private static boolean isInProgress(String bookId) {
		boolean isInProgress;
		synchronized (BookCacheHelper.class) {
			isInProgress = !TextUtils.isEmpty(BookCacheHelper.booksInProgress.get(bookId));
		}
		return isInProgress;
	}

	/**
	 * Blocks on network and disk, so it must run off the UI thread. It returns at once for an
	 * empty id or a book already in progress; the finally block clears the mark on every exit
	 * path.
	 */
	public static void downloadAndPackBook(String bookId, String siteId, BookInfoData bookInfo) {
		if (TextUtils.isEmpty(bookId) || isInProgress(bookId)) {
			return;
		}
		synchronized (BookCacheHelper.class) {
			BookCacheHelper.booksInProgress.put(bookId, bookId);
		}
		try {
			// Without metadata from the caller, it is fetched here. Only a successful BookInfoData
			// result is used; any other result shows a toast that tells a network error apart from
			// no connection, and bookInfo stays null, so nothing is written.
			if (bookInfo == null) {
				String url = UrlBuilder.signedUrl(RecordCacheOps.getName(),
						13101, UrlBuilder.bookSiteParams(bookId, siteId));
				ParseResult bookInfoResult = Fetcher.fetchPtlAction(
						CacheManager.getCache(),
						Long.MAX_VALUE,
						url);
				if (bookInfoResult != null && bookInfoResult.success && bookInfoResult instanceof BookInfoData) {
					bookInfo = (BookInfoData) bookInfoResult;
				} else if (DownloadFileNames.isNetworkConnected()) {
                    ToastUtil.show(R.string.lite_network_error);
				} else {
                    ToastUtil.show(R.string.lite_network_off);
				}
			}

			// If the serializer throws part-way, the warning is logged and whatever text was
			// written so far is still saved as BookInfo.xml.
			if (bookInfo != null) {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                StringWriter stringWriter = new StringWriter();

                try {
                    xmlSerializer.setOutput(stringWriter);
                    xmlSerializer.startDocument("UTF-8", null);
                    xmlSerializer.startTag("", "data");

                    xmlSerializer.startTag("", "bookname");
                    xmlSerializer.text(bookInfo.bookName);
                    xmlSerializer.endTag("", "bookname");

                    xmlSerializer.startTag("", "author");
                    xmlSerializer.text(bookInfo.author);
                    xmlSerializer.endTag("", "author");

                    xmlSerializer.startTag("", "bookId");
                    xmlSerializer.text(bookId);
                    xmlSerializer.endTag("", "bookId");

                    xmlSerializer.startTag("", "resType");
                    // The fixed resType 5 is the same value stored in the BookRow below.
                    xmlSerializer.text(String.valueOf(5));
                    xmlSerializer.endTag("", "resType");

                    xmlSerializer.startTag("", "imgUrl");
                    xmlSerializer.text(bookInfo.imgUrl);
                    xmlSerializer.endTag("", "imgUrl");

                    xmlSerializer.startTag("", "readUrl");
                    xmlSerializer.text("");
                    xmlSerializer.endTag("", "readUrl");

                    xmlSerializer.startTag("", "introduction");
                    xmlSerializer.text("");
                    xmlSerializer.endTag("", "introduction");

                    xmlSerializer.startTag("", "lastUpdateDesc");
                    xmlSerializer.text(bookInfo.lastUpdateDesc);
                    xmlSerializer.endTag("", "lastUpdateDesc");

                    xmlSerializer.startTag("", "lastChapterName");
                    xmlSerializer.text(bookInfo.lastChapterName);
                    xmlSerializer.endTag("", "lastChapterName");

                    xmlSerializer.startTag("", "siteId");
                    xmlSerializer.text(siteId);
                    xmlSerializer.endTag("", "siteId");

                    xmlSerializer.endTag("", "data");
                    xmlSerializer.endDocument();

                } catch (Exception e) {
                    ErrorLogger.logWarning(e);
                }

				// The same directory as chapterDir(bookId); the cover is written into it as well.
				final String dir = "chapter/" + bookId + "/";
				String bookInfoXml = stringWriter.toString();
				final String bookInfoFile = FileResolver.resolvePath(dir + "BookInfo.xml");
				try {
					FileUtils.writeBytes(bookInfoXml.getBytes("UTF-8"), bookInfoFile);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
				// The cover path comes back even when the download fails, which is why the zip
				// step checks that the file exists.
				final String coverPath = downloadCover(bookId, bookInfo.imgUrl);
				// The cover download can take a while; if clearBookCache removed the mark
				// meanwhile, the book is not packed.
				if (!isInProgress(bookId)) {
					return;
				}

				// A recorded file that still exists means the book is already packed.
				if (bookFileExists(bookId)) {
					return;
				}

				// Find a free file name; stop if this book is already stored under one of them
				String bookDst = null;
				// getName drops any directory part of the title, so "a/b" becomes "b".
				final String bookFileName = bookInfo.bookName == null ? null : new File(bookInfo.bookName).getName();
				// Candidates run "/Foo.zso", "/Foo（1）.zso", "/Foo（2）.zso" and so on, with
				// full-width brackets, until a name that does not exist is found.
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					bookDst = FileResolver.resolvePath("/" + bookFileName
							+ (i == 0 ? "" : String.format("（%1$d）", i))
							+ ".zso");
					File bookDstFile = new File(bookDst);
					if (!bookDstFile.exists()) {
						break;
					}
					// For each taken name: if this book has no record, one is built from the
					// existing file and saved. If the record found or built carries this bookId,
					// the book is already stored under that name, so packing stops.
					BookRow bookCheck = BookInfoHelper.findBook(bookId);
					if (bookCheck == null) {
						bookCheck = BookOpener.buildBookInfo(bookDstFile);
						BookInfoHelper.saveBook(bookCheck);
					}
					if (bookCheck != null && bookId.equals(bookCheck.getBookId())) {
					    return;
					}
				}

				try {
					// The zip is written under a .tmp name and renamed only after close, so no
					// partly written archive sits at the final .zso name.
					final String bookDstTmp = bookDst + ".tmp";
					File bookDstFile = new File(bookDstTmp);
					ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(bookDstFile), 8 * 1024));
					try {
						// An empty basedir puts each file at the zip root, under its bare file
						// name.
						addFileToZip(new File(bookInfoFile), zipOutputStream, "");
					} catch (Exception e) {
						ErrorLogger.logError(e);
					}

					if (new File(coverPath).exists()) {
						try {
							addFileToZip(new File(coverPath), zipOutputStream, "");
						} catch (Exception e) {
							ErrorLogger.logError(e);
						}
					}
					zipOutputStream.close();
					File dstFile = new File(bookDst);
					bookDstFile.renameTo(dstFile);

					// Once the file is in place it is registered: update entry, BookRow, a bookId
					// to siteId setting and the flag list store, followed by a toast and a
					// book-changed broadcast.
					UpdateInfo updateInfo = new UpdateInfo(bookId, siteId, 0L, bookInfo.lastChapterName, System.currentTimeMillis(), bookInfo.lastUpdateDesc, true, 0L);
					EntryCacheOps.saveEntry(updateInfo);

					BookRow bookInfo2 = new BookRow(bookDst, bookId, siteId,
							bookInfo.bookName,
							String.valueOf(5), "", System.currentTimeMillis());
					BookInfoHelper.saveBook(bookInfo2);
					SettingsHelper.putSetting(bookId, siteId);
					FlagListStore.getInstance().put(bookDst);
					ToastUtil.show(R.string.lite_book_add);
					BookBroadcasts.sendBookChanged(ApplicationInit.appContext);
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
			}
		} finally {
			removeInProgress(bookId);
		}
	}

	/**
	 * Resolves chapter/<bookId>/cover.jpg; downloadCover writes there and downloadAndPackBook zips
	 * it from there.
	 */
	public static String getCoverPath(String bookId) {
		final String dir = "chapter/" + bookId + "/";
		return FileResolver.resolvePath(dir + "cover.jpg");
	}

	/**
	 * Always returns the cover path, whether or not a file was saved, so callers must check that
	 * it exists. An existing file is reused without a download, and a fetched bitmap is saved as
	 * JPEG at quality 100.
	 */
	public static String downloadCover(String bookId, String imgUrl) {
		String coverPath = getCoverPath(bookId);
		try {
			// An empty resolved path is returned at once, without any download.
			if (TextUtils.isEmpty(coverPath)) {
				return coverPath;
			}

			File coverFile = new File(coverPath);
			if (coverFile.exists()) {
				return coverPath;
			}

			// Parent directories are created first, so the FileOutputStream below can open the
			// file.
			coverFile.getParentFile().mkdirs();
			Bitmap bitmap = Fetcher.fetchBitmap(
					CacheManager.getCache(), System.currentTimeMillis(), imgUrl);
			if (bitmap == null) {
				return coverPath;
			}
			FileOutputStream inStream = null;
			try {
				inStream = new FileOutputStream(coverFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, inStream);
			} catch (Exception e) {
				ErrorLogger.logError(e);
			} finally {
				if (inStream != null) {
					inStream.close();
				}

			}

		} catch (Exception e) {
			ErrorLogger.logError(e);
		}

		return coverPath;
	}

	/**
	 * Adds a file, or a directory recursively, to the zip.
	 * 
	 * @throws IOException
	 */
	private static void addFileToZip(File file, ZipOutputStream out,
			String basedir) throws IOException {
		// With basedir "" the entry is "BookInfo.xml"; with basedir "d" it is "d" + File.separator
		// + "BookInfo.xml", and directories recurse with their own path as the new basedir.
		String filePath = basedir
				+ (basedir.trim().length() == 0 ? "" : File.separator)
				+ file.getName();
		// Re-decode the entry name as GB2312
		byte[] enc = null;
		enc = filePath.getBytes("8859_1");
		filePath = new String(enc, "GB2312");

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File file2 : files) {
				addFileToZip(file2, out, filePath);
			}
		} else {
			byte[] buffer = new byte[8 * 1024]; // Read 8k per time
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file), 8 * 1024);
			// The entry is opened before copying, so the bytes read below go into this entry until
			// closeEntry.
			out.putNextEntry(new ZipEntry(filePath));

			int readLength = 0;
			while ((readLength = bis.read(buffer)) != -1) {
				out.write(buffer, 0, readLength);
			}
			bis.close();
			out.flush();
			out.closeEntry();
		}
	}

	public static BookInfo parseBookInfo(String bookPath) {
		BookInfo bookInfo = null;

		ErrorLogger.logError("zip 1 " + bookPath + " " + System.currentTimeMillis());
		if (TextCheckUtils.isEmpty(bookPath)) {
			return null;
		}
		// Every call extracts to this one temp path, so each parse reads whatever the latest
		// extraction left there.
		final String bookInfoUnzip = FileResolver.resolveWritablePath("/temp/BookInfo.xml", 20 * 1024 * 1024);
		File bookInfoUnzipFile = new File(bookInfoUnzip);
		if (!bookInfoUnzipFile.exists()) {
			bookInfoUnzipFile.getParentFile().mkdirs();
		}
		// Unzip BookInfo.xml to the temp path
		try {
			// Only the BookInfo.xml entry is extracted, with GBK entry names; a false result
			// leaves bookInfo null.
			boolean rst = ZipJNIInterface.UnZip(bookPath, "BookInfo.xml",
					bookInfoUnzip, "GBK");
			if (rst) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				// The entity resolver is set before parse so that it governs how entities in the
				// extracted file are handled.
				docBuilder.setEntityResolver(XmlHelper.NO_EXTERNAL_ENTITIES);
				Document doc = docBuilder.parse(bookInfoUnzipFile);
				if (doc != null) {
					Element data = doc.getDocumentElement();
					if (data != null) {
						bookInfo = new BookInfo();
						// Each value is read by tag name, so the order of elements in the file
						// does not matter.
						String temp = XmlHelper.getChildText(data, "bookname");
						bookInfo.setBookId(temp);
						temp = XmlHelper.getChildText(data, "author");
						bookInfo.setBookName(temp);
						temp = XmlHelper.getChildText(data, "bookId");
						bookInfo.setAuthor(temp);
						temp = XmlHelper.getChildText(data, "resType");
						bookInfo.setCoverUrl(temp);
						temp = XmlHelper.getChildText(data, "imgUrl");
						bookInfo.setSummary(temp);
						temp = XmlHelper.getChildText(data, "readUrl");
						bookInfo.setChapterUrl(temp);
						temp = XmlHelper.getChildText(data, "introduction");
						bookInfo.setCategory(temp);
						temp = XmlHelper.getChildText(data, "lastUpdateDesc");
						bookInfo.setStatus(temp);
						temp = XmlHelper.getChildText(data, "lastChapterName");
						bookInfo.setLastUpdate(temp);
						temp = XmlHelper.getChildText(data, "siteId");
						bookInfo.setPath(temp);

						return bookInfo;
					}
				}
			}

		} catch (Throwable e) {
			ErrorLogger.logError(e);
		}

		return bookInfo;
	}

	/**
	 * Hides the progress that openChapterNow shows; a null activity or one that is not a
	 * BaseActivity is left untouched.
	 */
	private static void releaseReader(Activity activity) {
		if (activity == null) {
			return;
		}

		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).hideProgress();
		}
	}

	/**
	 * A pending update flag is cleared even when activity is null. With no history row the
	 * position stays at chapter 0 and offset 0, and the worker thread opens the book from there.
	 */
	public static void openBook(Activity activity, String bookName, String bookId, String siteId) {
		int chapterIndex = 0;
		long location = 0L;
		int sectOffset = 0;
		int actualOffset = 0;

		// Saves a copy with the flag cleared, so the entry no longer reports an update.
		UpdateInfo updateInfo = EntryCacheOps.loadEntry(bookId);
		if (updateInfo != null && updateInfo.hasUpdate()) {
			updateInfo = updateInfo.copy();
			updateInfo.setHasUpdate(false);
			EntryCacheOps.saveEntry(updateInfo);
		}

		if (activity != null) {
			BookDetail bookDetail = queryFavoriteBook(bookId);
			if (bookDetail != null) {
				// queryFavoriteBook keeps the row's chapter and place in progress, time, count and state.
				chapterIndex = bookDetail.getProgress();
				location = bookDetail.getTime();
				sectOffset = bookDetail.getCount();
				actualOffset = bookDetail.getState();
				String bookPath = bookDetail.getPath();
				// The stored history path is resolved first, and the resolved path is both checked
				// for existence and sent to the reader.
				if (!TextUtils.isEmpty(bookPath = FileResolver.resolvePath(bookPath))
						&& new File(bookPath).exists()) {
					BdlChapterStore bdlChapterStore = new BdlChapterStore(bookId, siteId);
					try {
						// WriteMode.NONE is used here, and the reader starts at once only if this
						// lookup returns a cached chapter.
						Chapter chapter = bdlChapterStore.getChapter(chapterIndex, WriteMode.NONE);
						if (chapter != null && chapter.isCached()) {
							Intent intent = new Intent(activity, TextViewerActivity.class);
							intent.putExtra("markBookName", bookName);
							intent.putExtra("markFromBDLChapter", true);
							intent.putExtra("chapterName", bookDetail.getChapterName());
							intent.putExtra("absolutePath", bookPath);
							intent.putExtra("chapterIndex", chapter.getIndex());
							intent.putExtra("chapterSourceUrl", chapter.getSourceUrl());

							intent.putExtra("markSiteId", siteId);
							intent.putExtra("markBookId", bookId);
							intent.putExtra("location", location);
							intent.putExtra("sectOffset", sectOffset);
							intent.putExtra("actualOffset", actualOffset);
							// Request code 2052 is shared by every open path in this class.
							activity.startActivityForResult(intent, 2052);
							return;
						}
					} finally {
						// The store is cleared in finally, both after a launch and when control
						// falls through to the worker thread.
						bdlChapterStore.clear();
					}
				}
			}

			new OpenChapterThread(activity, bookName, bookId, siteId, chapterIndex, location, sectOffset, actualOffset).start();
		}
	}

	/**
	 * Like openBook, but the position comes from the FavoriteBook, and the calling activity is
	 * finished after the reader starts, on both the direct path and the thread path. Nothing
	 * happens when activity or favoriteBook is null.
	 */
	public static void openBookFromFavorite(Activity activity, String bookName, String bookId, String siteId, FavoriteBook favoriteBook) {
		if (activity != null && favoriteBook != null) {
			int chapterIndex = favoriteBook.getChapterIndex();
			long location = favoriteBook.getLocation();
			int sectOffset = favoriteBook.getSectOffset();
			int actualOffset = favoriteBook.getActualOffset();

			String bookPath = favoriteBook.getPath();
			if (!TextUtils.isEmpty(bookPath = FileResolver.resolvePath(bookPath))
					&& new File(bookPath).exists()) {
				BdlChapterStore bdlChapterStore = new BdlChapterStore(bookId, siteId);
				try {
					Chapter chapter = bdlChapterStore.getChapter(chapterIndex, WriteMode.NONE);
					if (chapter != null && chapter.isCached()) {
						Intent intent = new Intent(activity, TextViewerActivity.class);
						intent.putExtra("markBookName", bookName);
						intent.putExtra("markFromBDLChapter", true);
						intent.putExtra("chapterName", favoriteBook.getChapterName());
						intent.putExtra("absolutePath", bookPath);
						intent.putExtra("chapterIndex", chapter.getIndex());

                        // A siteId of "0" is replaced with the store's cache key before it goes
                        // into the intent.
                        if (siteId.equals("0")) {
                            siteId = bdlChapterStore.getCacheKey();
                        }
						intent.putExtra("markSiteId", siteId);
						intent.putExtra("markBookId", bookId);
						intent.putExtra("chapterSourceUrl", chapter.getSourceUrl());
						intent.putExtra("location", location);
						intent.putExtra("sectOffset", sectOffset);
						intent.putExtra("actualOffset", actualOffset);
						activity.startActivityForResult(intent, 2052);
						activity.finish();
						return;
					}
				} finally {
					bdlChapterStore.clear();
				}
			}

			new OpenChapterAndFinishThread(activity, bookName, bookId, siteId, chapterIndex, location, sectOffset, actualOffset).start();
		}
	}
	/**
	 * Local midnight of today, in epoch seconds: at 15:30 local time it returns the seconds value
	 * for 00:00 of the same day.
	 */
	public static long getTodayStartSeconds() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000L;
	}

	/**
	 * Opens with WriteMode.APPEND and without a forced fetch.
	 */
	public static void openChapter(Activity activity, String bookName, String bookId, String siteId, int chapterIndex) {
		openChapterAsync(activity, bookName, bookId, siteId, chapterIndex, WriteMode.APPEND, false);
	}

	/**
	 * Clears a pending update flag the same way openBook does, then hands the work to a
	 * ChapterDownloadThread with the given write mode and forceFetch.
	 */
	public static void openChapterAsync(Activity activity, String bookName, String bookId, String siteId, int chapterIndex, WriteMode writeMode, boolean forceFetch) {
		UpdateInfo updateInfo = EntryCacheOps.loadEntry(bookId);
		if (updateInfo != null && updateInfo.hasUpdate()) {
			updateInfo = updateInfo.copy();
			updateInfo.setHasUpdate(false);
			EntryCacheOps.saveEntry(updateInfo);
		}
		new ChapterDownloadThread(activity, bookName, bookId, siteId, chapterIndex, writeMode, forceFetch).start();
	}

	/**
	 * Loads the chapter (fetching it if needed) and opens it in the reader; meant to run off the UI thread.
	 */
	static void openChapterNow(Activity activity, String bookName, String bookId, String siteId, int chapterIndex,
			WriteMode writeMode, long location, int sectOffset, int actualOffset, boolean finishAfterOpen) {
		if (activity == null) {
			return;
		}

		// Progress is shown here and is always hidden again by releaseReader in finally.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showProgress();
		}

		BdlChapterStore bdlChapterStore = new BdlChapterStore(bookId, siteId);
		boolean errorOccurred = false;
		try {
			Chapter chapter = bdlChapterStore.getChapter(chapterIndex, writeMode);
			// The getChapterOrFetch fallback runs only for indexes above 100; at 100 or below, a
			// missing chapter goes straight to the error toast.
			if (chapter == null && chapterIndex > 100) {
				chapter = bdlChapterStore.getChapterOrFetch(chapterIndex, chapterIndex + 1, writeMode);
			}
			String path;
			// Assigning inside the condition gives path a value only when a chapter was found; a
			// null chapter or an empty path counts as an error.
			if (chapter == null || TextUtils.isEmpty(path = bdlChapterStore.getChapterPath(chapter))) {
				// Show network error
				errorOccurred = true;
			} else {
				// If the file is missing the method returns with no toast, though finally still
				// clears the store and hides the progress.
				if (!new File(path).exists()) {
					return;
				}

				Intent intent = new Intent(activity, TextViewerActivity.class);
				intent.putExtra("markBookName", bookName);
				intent.putExtra("markFromBDLChapter", true);
				intent.putExtra("chapterName", chapter.getName());
				intent.putExtra("absolutePath", path);
				intent.putExtra("chapterIndex", chapter.getIndex());
				intent.putExtra("chapterSourceUrl", chapter.getSourceUrl());
				String markSiteId = siteId;
				// As in openBookFromFavorite, a siteId of "0" is replaced with the store's cache
				// key for the intent only.
				if (markSiteId.equals("0")) {
					markSiteId = bdlChapterStore.getCacheKey();
				}
				intent.putExtra("markSiteId", markSiteId);
				intent.putExtra("markBookId", bookId);
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
				intent.putExtra("actualOffset", actualOffset);
				activity.startActivityForResult(intent, 2052);

				if (finishAfterOpen) {
					activity.finish();
				}
			}
			// The toast tells a network error apart from no connection.
			if (errorOccurred) {
				if (DownloadFileNames.isNetworkConnected()) {
					ToastUtil.show(R.string.lite_network_error);
				} else {
					ToastUtil.show(R.string.lite_network_off);
				}
			}
		} finally {
			bdlChapterStore.clear();
			releaseReader(activity);
		}
	}

    /**
     * Reads only the first history row of type 0 for the book, copying fixed column indexes into a
     * BookDetail. It returns null when there is no row or any exception occurs.
     */
    private static BookDetail queryFavoriteBook(String bookId) {
        BookDetail bookDetail = null;
        HistoryDb hdb = null;
        Cursor cursor = null;
        try {
            hdb = new HistoryDb();
            hdb.openDatabase();
            cursor = hdb.queryHistoryByBookAndType(bookId, 0);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bookDetail = new BookDetail();
                bookDetail.setPath(cursor.getString(0));
                bookDetail.setType(cursor.getInt(7));
                bookDetail.setPosition(cursor.getLong(5));
                bookDetail.setTime(cursor.getLong(2));
                bookDetail.setName(cursor.getString(1));
                bookDetail.setCount(cursor.getInt(3));
                bookDetail.setState(cursor.getInt(15));
                bookDetail.setBookId(cursor.getString(8));
                bookDetail.setProgress(cursor.getInt(9));
                bookDetail.setChapterName(cursor.getString(8));
                bookDetail.setSiteId(cursor.getString(14));
                bookDetail.setSectOffset(cursor.getInt(4));
                bookDetail.setExtra(cursor.getString(18));
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            // The cursor and database are closed only if HistoryDb was built; a failure inside its
            // constructor leaves nothing to close.
            if (hdb != null) {
                HistoryDb.closeCursor(cursor);
                hdb.closeDatabase();
            }
        }
        return bookDetail;
    }
}
