/*
 * Downloads a book's metadata from the server, rewrites it as BookInfo.xml, and packs it with a
 * cover image into a .ndl zip archive under the reader's root directory. It also reads that
 * metadata back out of archives already on disk. fetchAndPackBook drives the flow: it skips known
 * books, fetches and checks the server XML, picks a file name that does not clash, zips the
 * results and clears its temp folder. readBookInfo and containsBookResource let it recognise
 * existing archives, and downloadLock lets background callers run these fetches one at a time.
 */
package com.baidu.shucheng91.bookread.ndl;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.shucheng91.ServerConfig;
import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.download.request.DownloadClient;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.baidu.zip.ZipJNIInterface;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public final class NdlBookUtils {

	/**
	 * Zero-length array used only as a monitor. DelayedBookInfoThread holds it for its whole
	 * sleep-and-fetch.
	 */
	static byte[] downloadLock = new byte[0];
	/**
	 * Chunk size in bytes, used for the zip output buffer and for each read in addFileToZip.
	 */
	private static int bufferSize = 8192;

	static {
		// Loaded once when the class initialises, before any method here can call
		// ZipJNIInterface.UnZip.
		CommonUtils.loadNativeLibrary("unzip");
	}

	/**
	 * Checks only the suffix, ignoring case: "Book.NDL" gives true, and a null or empty path gives
	 * false.
	 */
	public static final boolean isNdlFile(String path) {

		if (!TextUtils.isEmpty(path)) {
			final String lowercasePath = path.toLowerCase(Locale.getDefault());
			if (lowercasePath.endsWith(".ndl")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when a non-empty file already sits at unzipCoverPath. Otherwise the result is
	 * whether the native call managed to extract cover.jpg from the archive to that path.
	 */
	public static boolean hasCoverImage(String absoluteFileName,
			String unzipCoverPath) {
		// 是否有封面图片
		File file = new File(unzipCoverPath);
		if (file.exists() && file.length() > 0) {
			return true;
		} else {
			return ZipJNIInterface.UnZip(absoluteFileName, "cover.jpg",
					unzipCoverPath, "GBK");
		}
	}

	/**
	 * Returns at once; the fetch happens later on the new thread.
	 */
	public static void fetchBookInfoDelayed(final String bookName,
			final String bookId, final int resourseType,
			final String readUrlString) {
		Thread thread = new DelayedBookInfoThread(bookName, bookId,
				resourseType, readUrlString);
		thread.start();

	}

	/**
	 * Builds or refreshes the .ndl archive for one book. When isFreshDistribute is true, the
	 * presence check is skipped and existing copies are deleted. Every failure returns quietly or
	 * is logged, and the finally block always empties and removes /temp/<bookName>.
	 */
	public static void fetchAndPackBook(final boolean isFreshDistribute,
			String bookName, final String bookId,
			final int resourseType, final String readUrlString) {
		// A missing name or id, or a type of -1, ends the call before any disk or network work.
		if (bookName == null || bookName.equals("") || bookId == null
				|| bookId.equals("") || resourseType == -1) {
			return;
		}

		// 如果不是更新且已有该书，不再下载新的
		String rootDir = FileResolver.getRootDir();
		// Searches the whole root tree; a .ndl with the same id and type means there is nothing to
		// fetch.
		if (!isFreshDistribute
				&& containsBookResource(rootDir, bookId, resourseType + "")) {
			return;
		}

		StringBuffer urlResourceData = new StringBuffer(
				UrlUtils.getUrl(ServerConfig.resourceDataExtend1003Url));
		urlResourceData.append("&resType=" + resourseType);
		urlResourceData.append("&resId=" + bookId);

		String tempPath = FileResolver.resolvePath("/temp/" + bookName
				+ "/TempBookInfo.xml", 20 * 1024 * 1024);
		File tempFile = new File(tempPath);
		// A non-empty TempBookInfo.xml left from an earlier run is parsed without downloading
		// again.
		if (!tempFile.exists() || tempFile.length() == 0) {
			// Two attempts are made, and a non-zero code counts as failure. The partial file is
			// deleted after each failure so later runs do not reuse it.
			if (DownloadFileNames.getDownloader(DownloadClient.get)
					.download(urlResourceData.toString(), tempPath, true)
					.getCode() != 0) {
				tempFile.delete();
				if (DownloadFileNames.getDownloader(DownloadClient.get)
						.download(urlResourceData.toString(), tempPath, true)
						.getCode() != 0) {
					tempFile.delete();
					return;
				}
			}
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(tempFile);
			if (document == null) {
				ErrorLogger.logError(XmlUtils.dump(document));
				return;
			}

			Element bookElement = document.getDocumentElement();
			String resultCode = XmlUtils.getChildText(bookElement,
					"resultState/code");
			// The reply must carry resultState/code 0. Otherwise the saved reply is deleted so the
			// next call downloads it again.
			if (!"0".equals(resultCode)) {
				tempFile.delete();
				return;
			}

			Element data = XmlUtils.getChildElement(bookElement, "data");
			if (data == null) {
				tempFile.delete();
				return;
			}

			// The server's bookname, held in author, becomes a folder name under /temp, so it must
			// pass isSingleNameComponent before it is used in a path.
			String author = XmlUtils.getChildText(data, "bookname");
			if (!isSingleNameComponent(author)) {
				tempFile.delete();
				return;
			}
			String authorI = XmlUtils.getChildText(data, "author");
			String coverUrl = XmlUtils.getChildText(data, "imgurl");
			String introductionI = XmlUtils.getChildText(data, "introduction");
			String latestUpdateDate = XmlUtils.getChildText(data, "updatetime");
			String latestChapter = XmlUtils.getChildText(data, "chapternum");
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				xmlSerializer.setOutput(writer);

				xmlSerializer.startDocument("UTF-8", null);

				xmlSerializer.startTag("", "data");
				xmlSerializer.startTag("", "bookname");
				xmlSerializer.text(author);
				xmlSerializer.endTag("", "bookname");
				xmlSerializer.startTag("", "author");
				xmlSerializer.text(authorI);
				xmlSerializer.endTag("", "author");
				xmlSerializer.startTag("", "bookId");
				xmlSerializer.text(bookId);
				xmlSerializer.endTag("", "bookId");
				xmlSerializer.startTag("", "resType");
				xmlSerializer.text(String.valueOf(resourseType));
				xmlSerializer.endTag("", "resType");
				xmlSerializer.startTag("", "imgUrl");
				xmlSerializer.text(coverUrl);
				xmlSerializer.endTag("", "imgUrl");
				xmlSerializer.startTag("", "readUrl");
				// A trailing guid segment is dropped from the stored read URL. The segment runs
				// from the last comma up to, but not including, the final character. For example,
				// "a,b,guid:x}" gives ",guid:x", which is removed to leave "a,b}". A URL with no
				// comma is stored unchanged.
				int index = readUrlString.lastIndexOf(",");
				if (index < 0) {
					xmlSerializer.text(readUrlString);
				} else {
					String guidString = readUrlString.substring(index,
							readUrlString.length() - 1);
					if (guidString.contains("guid:")) {
						String newReadUrlString = readUrlString.replace(
								guidString, "");

						xmlSerializer.text(newReadUrlString);

						ErrorLogger.logError("readUrl: " + readUrlString);
						ErrorLogger.logError("newReadUrl: "
								+ newReadUrlString);
					} else {
						xmlSerializer.text(readUrlString);
					}
				}
				xmlSerializer.endTag("", "readUrl");
				xmlSerializer.startTag("", "introduction");
				xmlSerializer.text(introductionI);
				xmlSerializer.endTag("", "introduction");

				xmlSerializer.startTag("", "updatetime");
				xmlSerializer.text(latestUpdateDate);
				xmlSerializer.endTag("", "updatetime");
				xmlSerializer.startTag("", "chapternum");
				xmlSerializer.text(latestChapter);
				xmlSerializer.endTag("", "chapternum");

				xmlSerializer.endTag("", "data");
				xmlSerializer.endDocument();
			} catch (Exception e) {
				ErrorLogger.logTrace(e);
			}

			String xmlString = writer.toString();
			// Stored under the server-given book name, which may differ from the caller's
			// bookName.
			String bookInfoPath = FileResolver.resolvePath("/temp/" + author
					+ "/" + "BookInfo.xml", 20 * 1024 * 1024);
			File bookInfoFile = new File(bookInfoPath);
			try {
				if (!bookInfoFile.exists()) {
					bookInfoFile.getParentFile().mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(bookInfoFile);
				fos.write(xmlString.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}

			// The archive is built only if BookInfo.xml reached disk.
			if (bookInfoFile.exists()) {
				String ndlRelativeName = "/" + bookName + ".ndl";
				String fileFullPath = FileResolver.findPath(ndlRelativeName);
				boolean needResetCover = false;
				String coverImagePath = FileResolver
						.getExistingPath("/temp/" + author + "/cover.jpg");
				// An existing copy whose path does not start with the root directory (compared
				// ignoring case) is treated as misplaced, and every copy is then removed.
				if (!TextUtils.isEmpty(fileFullPath)
						&& !fileFullPath.toLowerCase(Locale.getDefault())
								.startsWith(
										FileResolver.getRootDir().toLowerCase(
												Locale.getDefault()))) {
					needResetCover = true;
				}
				if (needResetCover || isFreshDistribute) {
					// findPath is asked again after each delete, so every copy it can locate is
					// removed before the new archive is written.
					while (!TextUtils.isEmpty(fileFullPath)) {
						new File(fileFullPath).delete();
						fileFullPath = FileResolver.findPath(ndlRelativeName);
					}
				} else {
					if (!TextUtils.isEmpty(fileFullPath)) {
						NdlBookInfo bookInfo = readBookInfo(fileFullPath);
						if (bookInfo != null) {
							// An archive with this id (ignoring case) and the same numeric type
							// means the book is already present, so the call stops; the finally
							// block still runs.
							if (bookId.equalsIgnoreCase(bookInfo.getBookId())
									&& !TextUtils.isEmpty(bookInfo.getResType())
									&& resourseType == Integer
											.parseInt(bookInfo.getResType())) {
								return;
							} else {
								// Another book owns this name, so numbered names are tried until
								// neither /<name>.ndl nor /temp/<name>/cover.jpg exists. For
								// example, with bookName "Foo" and only Foo.ndl present, i becomes
								// 1 and "Foo1" is chosen. That name then names the cover folder,
								// the archive and the temp folder removed at the end.
								int i = 0;
								while (!TextUtils.isEmpty(fileFullPath)
										|| !TextUtils.isEmpty(coverImagePath)) {
									i++;
									author = bookName + String.valueOf(i);
									ndlRelativeName = "/" + author + ".ndl";
									fileFullPath = FileResolver
											.findPath(ndlRelativeName);
									coverImagePath = FileResolver
											.findPath("/temp/" + author
													+ "/cover.jpg");
								}

								bookName = author;
							}
						}
					}
				}
				// 读取封面
				coverImagePath = FileResolver.resolvePath("/temp/" + author
						+ "/cover.jpg", 20 * 1024 * 1024);
				File coverImage = new File(coverImagePath);
				// A non-empty cover already on disk is reused. Otherwise two downloads are tried,
				// and failing both does not stop the packing.
				if (!coverImage.exists() || coverImage.length() == 0) {
					if (DownloadFileNames.getDownloader(DownloadClient.get)
							.download(coverUrl, coverImagePath, true)
							.getCode() != 0) {
						coverImage.delete();
						if (DownloadFileNames.getDownloader(DownloadClient.get)
								.download(coverUrl.toString(), coverImagePath,
										true).getCode() != 0) {
							coverImage.delete();
						}
					}
				}

				fileFullPath = FileResolver.resolvePath(ndlRelativeName,
						20 * 1024 * 1024);
				try {
					// The zip is written under a .tmp name and renamed only after the stream is
					// closed, so the .ndl name appears only once the archive is complete.
					String tempZipPath = fileFullPath + ".tmp";
					File tempFile2 = new File(tempZipPath);
					ZipOutputStream nboos = new ZipOutputStream(
							new BufferedOutputStream(new FileOutputStream(
									tempFile2), bufferSize));
					// With base "", both entries sit at the archive root as BookInfo.xml and
					// cover.jpg, the names that readBookInfo and hasCoverImage extract.
					addFileToZip(bookInfoFile, nboos, "");
					addFileToZip(coverImage, nboos, "");
					nboos.close();
					tempFile2.renameTo(new File(fileFullPath));

					// move cover image from temp dir to cache dir
					String cachePath = CacheKeyUtils
							.getCoverCachePath(fileFullPath);
					File cacheCover = new File(cachePath);
					// The cover moves to the cache only when no cached cover exists yet.
					if (!cacheCover.exists()) {
						coverImage.renameTo(cacheCover);
					}
				} catch (Exception e) {
					ErrorLogger.logError(e);
				}
			}

		} catch (Exception e) {
			ErrorLogger.logTrace(e);
		} finally {
			// 非需保留组织的文件夹，结束后删除
			String deletePath = FileResolver.findPath("/temp/" + bookName);
			ErrorLogger.logTrace(deletePath);
			// Only plain files directly inside the folder are deleted before the folder itself.
			// The folder is found by the current bookName, which the renaming branch may have
			// replaced with the numbered name.
			if (!TextUtils.isEmpty(deletePath)) {
				File deleteFile = new File(deletePath);
				if (deleteFile.isDirectory()) {
					String[] fileNames = deleteFile.list();
					for (int i = 0; i < fileNames.length; i++) {
						File file = new File(deleteFile.getAbsolutePath() + "/"
								+ fileNames[i]);
						file.delete();
					}
				}
				deleteFile.delete();
			}
		}
	}

	/**
	 * Accepts a name only when it is a single path element: it contains no separator and is not
	 * "." or "..". Null is accepted.
	 */
	private static boolean isSingleNameComponent(String name) {
		if (name == null) {
			return true;
		}
		return new File(name).getName().equals(name) && !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * Depth-first search for a .ndl whose BookInfo.xml has the same bookId and the same resType
	 * text. Any exception, including one from a directory that cannot be listed, is logged and
	 * gives false.
	 */
	private static boolean containsBookResource(String rootDirPath,
			String bookId, String resourseType) {
		try {
			File rootDir = new File(rootDirPath);
			File[] files = rootDir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					if (containsBookResource(file.getAbsolutePath(), bookId,
							resourseType)) {
						return true;
					}
				} else {
					String fileName = file.getName();
					if (isNdlFile(fileName)) {
						String id = BookShelfCache.resolveBookId(file
								.getAbsolutePath());
						// With no cached id, or a matching one, the archive's own BookInfo.xml
						// decides. resType is compared as text, for example "5" against "5".
						if (TextUtils.isEmpty(id) || id.equals(bookId)) {
							NdlBookInfo bookInfo = readBookInfo(file
									.getAbsolutePath());
							if (bookInfo != null) {
								if (bookId.equals(bookInfo.getBookId())
										&& resourseType.equals(bookInfo
												.getResType())) {
									return true;
								}
							}
						} else {
							// an ndl file bound to another book ends the search
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
		return false;
	}

	/**
	 * Adds file under base, a separator and its name; the top-level call passes "", so no
	 * separator is added. Directories recurse with their own entry name as the base. Files are
	 * copied in bufferSize chunks, then the entry is closed.
	 */
	private static void addFileToZip(File file, ZipOutputStream nboos,
			String base) throws IOException {

		String entryName = base
				+ (base.trim().length() == 0 ? "" : File.separator)
				+ file.getName();
		// The name's ISO-8859-1 bytes are reread as GB2312. ASCII names such as BookInfo.xml come
		// through unchanged.
		entryName = new String(entryName.getBytes("8859_1"), "GB2312");
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				addFileToZip(f, nboos, entryName);
			}
		} else {
			byte[] arrayOfByte = new byte[bufferSize];
			BufferedInputStream input = new BufferedInputStream(
					new FileInputStream(file), bufferSize);

			ZipEntry entry = new ZipEntry(entryName);

			nboos.putNextEntry(entry);
			while (true) {
				int j = input.read(arrayOfByte);
				if (j == -1) {
					break;
				}
				nboos.write(arrayOfByte, 0, j);
			}
			input.close();
			nboos.flush();
			nboos.closeEntry();
		}
	}

	/**
	 * Extracts BookInfo.xml to the fixed path /temp/BookInfo.xml and maps its elements into an
	 * NdlBookInfo. Returns null for an empty name, a failed extraction or a missing root element.
	 * On an error after the object is created, the partly filled object is returned instead.
	 */
	public static NdlBookInfo readBookInfo(String absoluteFileName) {
		ErrorLogger.logError("zip 1 " + absoluteFileName + " "
				+ System.currentTimeMillis());

		if (StringUtils.isEmptyText(absoluteFileName)) {
			return null;
		}

		final String bookInfoPath = FileResolver.resolvePath(
				"/temp/BookInfo.xml", 20 * 1024 * 1024);
		File unzipInfoFile = new File(bookInfoPath);
		if (!unzipInfoFile.exists()) {
			unzipInfoFile.getParentFile().mkdirs();
		}
		NdlBookInfo bookInfo = null;
		try {
			if (ZipJNIInterface.UnZip(absoluteFileName, "BookInfo.xml",
					bookInfoPath, "GBK")) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(XmlUtils.NO_EXTERNAL_ENTITIES);
				Document document = builder.parse(unzipInfoFile);
				if (document != null) {
					final Element bookElement = document.getDocumentElement();
					if (bookElement != null) {
						bookInfo = new NdlBookInfo();
						bookInfo.setBookName(XmlUtils.getChildText(bookElement,
								"bookname"));
						bookInfo.setAuthor(XmlUtils.getChildText(bookElement,
								"author"));
						bookInfo.setBookId(XmlUtils.getChildText(bookElement,
								"bookId"));
						bookInfo.setResType(XmlUtils.getChildText(bookElement,
								"resType"));
						bookInfo.setImgUrl(XmlUtils.getChildText(bookElement,
								"imgUrl"));
						bookInfo.setReadUrl(XmlUtils.getChildText(bookElement,
								"readUrl"));
						bookInfo.setIntroduction(XmlUtils.getChildText(
								bookElement, "introduction"));
						String time = XmlUtils.getChildText(bookElement,
								"updatetime");
						// updatetime is parsed as local "yyyy-MM-dd HH:mm:ss" and stored in
						// seconds, so a Date of 1700000000000 ms becomes 1700000000. An empty
						// value leaves 0. An unparseable value throws, and the partly filled
						// object is returned.
						if (!TextUtils.isEmpty(time)) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							Date date = dateFormat.parse(time);
							if (date != null) {
								bookInfo.setUpdateTime(date.getTime() / 1000);
							}
						}
						bookInfo.setChapterNum(NumberUtils
								.parseIntSafe(XmlUtils.getChildText(
										bookElement, "chapternum")));

						return bookInfo;
					}
				}
			}
		} catch (Throwable e) {
			ErrorLogger.logError(e);
			return bookInfo;
		}

		return null;
	}

	/**
	 * Seconds since the epoch at local midnight today, taken from the default Calendar with hour,
	 * minute, second and millisecond set to zero.
	 */
	public static long getTodayStartSeconds() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}
}
