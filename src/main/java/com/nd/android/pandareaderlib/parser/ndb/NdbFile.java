/*
 * Opens an NDB zip and answers questions about the book it holds. open() reads the info header at
 * once. The catalogue and the page list are each loaded on their first request and then cached.
 * All reads go through the one ZipFile held in zip, so they work only between open() and close().
 * Text books use getCatalog and readText, while comics and magazines use the page methods, which
 * share one page list and a pageTypes array of the same length.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;

import com.nd.android.pandareaderlib.parser.ndb.model.ChapterCatalog;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterEntry;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterList;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reader of an NDB book file, the app's own format for text books, comics and magazines.
 * <p>
 * No description of the original binary format is at hand, so this reader uses a plain layout of
 * its own: an NDB file is a zip archive holding
 * <ul>
 * <li>{@value #INFO_ENTRY}: a UTF-8 {@link NdbInfo} header (type, title, author, id);</li>
 * <li>text books (type 1): {@value #TEXT_ENTRY}, the UTF-8 text, and {@value #CATALOG_ENTRY}, one
 * chapter a line as "&lt;character offset&gt;TAB&lt;title&gt;", offsets ascending;</li>
 * <li>comics (type 2) and magazines (type 3): {@value #PAGES_ENTRY}, one page a line. A comic line
 * is the picture entry name; a magazine line is "&lt;page type&gt; &lt;page entry&gt;", the entry
 * being a zip in the {@link com.nd.android.pandareaderlib.parser.ndb.model.PageData} layout. Without
 * a page list a comic shows its picture entries in name order.</li>
 * </ul>
 * {@link #isAuthorized(Context)} is the genuine-copy check; this build passes no copy, see there.
 */
public class NdbFile {

	public static final String INFO_ENTRY = "ndb.info";
	public static final String TEXT_ENTRY = "text.txt";
	public static final String CATALOG_ENTRY = "catalog.txt";
	public static final String PAGES_ENTRY = "pages.txt";

	private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

	private final String path;
	/**
	 * zip is null once the file is closed; readEntry then throws and readLines returns nothing.
	 */
	private ZipFile zip;
	private NdbInfo info;
	private ChapterCatalog catalog;
	private List<String> pages;
	private int[] pageTypes;

	private NdbFile(String path) {
		this.path = path;
	}

	/** Opens the file; null when it cannot be read at all. Check {@link #isValid()} as well. */
	public static NdbFile open(String path) {
		// A missing path, or one that is not a regular file, gives null without touching the zip.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		NdbFile file = new NdbFile(path);
		try {
			file.zip = new ZipFile(path);
			// A missing header entry still returns the file, but with info null, so isValid is
			// false.
			ZipEntry entry = file.zip.getEntry(INFO_ENTRY);
			if (entry != null) {
				InputStream in = file.zip.getInputStream(entry);
				try {
					file.info = NdbInfo.read(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			LogUtil.e(e);
			file.close();
			return null;
		}
		return file;
	}

	public String getPath() {
		return path;
	}

	/** True when the file has a readable header of a known type. */
	public boolean isValid() {
		return zip != null && info != null && info.isValid();
	}

	public NdbInfo getInfo() {
		return info;
	}

	/** 1 text book, 2 comic, 3 magazine; 0 when unknown. */
	public int getType() {
		return info == null ? 0 : info.getBookType();
	}

	public String getTitle() {
		return info == null ? null : info.getTitle();
	}

	/**
	 * The genuine-copy check. The issuer's scheme for telling a genuine copy is not at hand, so
	 * this build can verify no copy and, like a licence server that always refuses, passes none.
	 */
	public boolean isAuthorized(Context context) {
		return false;
	}

	/**
	 * The chapter catalogue of a text book (empty when the file has none), its offsets in bytes of
	 * the UTF-8 text.
	 */
	public ChapterCatalog getCatalog() {
		// The catalogue is built once and cached even if reading failed, so later calls do not
		// retry.
		if (catalog == null) {
			ChapterList list = new ChapterList();
			try {
				// The text reader counts UTF-8 bytes: character offsets are turned into byte offsets.
				byte[] data = readEntry(TEXT_ENTRY);
				String text = data == null ? null : new String(data, "UTF-8");
				int chars = 0;
				int bytes = 0;
				for (String line : readLines(CATALOG_ENTRY)) {
					int tab = line.indexOf('\t');
					// Lines with no tab, or with nothing before the tab, are skipped. Everything
					// after the first tab is the title.
					if (tab <= 0) {
						continue;
					}
					try {
						int offset = Integer.parseInt(line.substring(0, tab).trim());
						if (text != null) {
							// Offsets are clamped to 0..text length. The running counts carry over
							// between lines, so ascending offsets are walked only once, and a
							// smaller offset restarts the count from 0.
							int end = Math.max(0, Math.min(offset, text.length()));
							if (end < chars) {
								chars = 0;
								bytes = 0;
							}
							for (; chars < end; chars++) {
								char c = text.charAt(chars);
								bytes += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate(c) ? 2 : 3;
							}
							offset = bytes;
						}
						list.add(new ChapterEntry(line.substring(tab + 1), offset));
					} catch (NumberFormatException e) {
						LogUtil.e(e);
					}
				}
			} catch (IOException e) {
				// On a read failure the catalogue keeps the chapters added so far.
				LogUtil.e(e);
			}
			catalog = new ChapterCatalog(list);
		}
		return catalog;
	}

	/** The whole text of a text book. */
	public String readText() throws IOException {
		byte[] data = readEntry(TEXT_ENTRY);
		// A file with no text entry reads as an empty string.
		return data == null ? "" : new String(data, "UTF-8");
	}

	/** Number of pages of a comic or magazine. */
	public int getPageCount() {
		loadPages();
		return pages.size();
	}

	/** Entry name of a page. */
	public String getPageEntry(int index) {
		loadPages();
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	/** Page types of a magazine (0 for every comic page). */
	public int[] getPageTypes() {
		loadPages();
		return pageTypes;
	}

	/**
	 * The page list is built once and cached even if reading failed.
	 */
	private void loadPages() {
		if (pages != null) {
			return;
		}
		pages = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		try {
			List<String> lines = readLines(PAGES_ENTRY);
			for (String line : lines) {
				// Example: the magazine line "1 cover.zip" gives type 1 and entry "cover.zip". A
				// line with no space, or with a non-numeric prefix, becomes a type-0 page named by
				// the whole line.
				if (getType() == 3) {
					int sp = line.indexOf(' ');
					int type = 0;
					String entry = line;
					if (sp > 0) {
						try {
							type = Integer.parseInt(line.substring(0, sp));
							entry = line.substring(sp + 1).trim();
						} catch (NumberFormatException e) {
							entry = line;
						}
					}
					pages.add(entry);
					types.add(type);
				} else {
					pages.add(line);
					types.add(0);
				}
			}
		} catch (IOException e) {
			LogUtil.e(e);
		}
		// The fallback runs only when the page list came out empty and the book is not a magazine.
		// The sort is by plain string order, so "p10.jpg" comes before "p2.jpg".
		if (pages.isEmpty() && zip != null && getType() != 3) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				if (!e.isDirectory() && isImageName(e.getName())) {
					pages.add(e.getName());
				}
			}
			Collections.sort(pages);
			for (int i = 0; i < pages.size(); i++) {
				types.add(0);
			}
		}
		// pageTypes is parallel to pages: entry i gives the type of page i.
		pageTypes = new int[types.size()];
		for (int i = 0; i < pageTypes.length; i++) {
			pageTypes[i] = types.get(i);
		}
	}

	public static boolean isImageName(String name) {
		// The match is on the lower-cased suffix, so "P1.JPG" counts as a picture.
		String lower = name.toLowerCase(Locale.US);
		for (String s : IMAGE_SUFFIXES) {
			if (lower.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/** The bytes of a page entry (a picture for comics, a page zip for magazines). */
	public byte[] readPage(int index) throws IOException {
		String entry = getPageEntry(index);
		if (entry == null) {
			// An index out of range, or a listed entry missing from the zip, is an IOException,
			// not null.
			throw new IOException("no page " + index);
		}
		byte[] data = readEntry(entry);
		if (data == null) {
			throw new IOException("missing page entry " + entry);
		}
		return data;
	}

	/** Writes a page entry to a file (once) and returns the file. */
	public File extractPage(int index, File dir) throws IOException {
		String entry = getPageEntry(index);
		if (entry == null) {
			throw new IOException("no page " + index);
		}
		// Example: page 3 with entry "img/p3.jpg" becomes "3_p3.jpg". The index prefix keeps pages
		// that share a base name apart.
		File out = new File(dir, index + "_" + new File(entry).getName());
		// An existing non-empty file is returned without reading the zip; an empty one is written
		// again.
		if (out.exists() && out.length() > 0) {
			return out;
		}
		dir.mkdirs();
		byte[] data = readPage(index);
		OutputStream os = new FileOutputStream(out);
		try {
			os.write(data);
		} finally {
			os.close();
		}
		return out;
	}

	public byte[] readEntry(String name) throws IOException {
		if (zip == null) {
			throw new IOException("file closed");
		}
		ZipEntry entry = zip.getEntry(name);
		// A missing entry gives null rather than an exception, which readPage and readText each
		// handle in their own way.
		if (entry == null) {
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	private List<String> readLines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		// A missing entry reads as no lines, so the catalogue and page loaders simply find
		// nothing.
		if (zip == null || zip.getEntry(name) == null) {
			return lines;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				zip.getInputStream(zip.getEntry(name)), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped, as are lines starting with '#'. The '#' test is on the
				// untrimmed line, so "  #x" is kept.
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	public void close() {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				LogUtil.e(e);
			}
			// Clearing zip makes a second close do nothing and makes later reads fail with "file
			// closed".
			zip = null;
		}
	}
}
