/*
 * Holds an ordered list of names, either archive entry names or file paths, and turns a position
 * into a readable file path only when a picture is asked for. File paths are returned as they are,
 * while archive entries are extracted first. Entry objects are light handles on a position, and
 * each getBitmap call resolves and decodes again. The three factories decide what the names are
 * and in what order they come.
 */
package com.baidu.shucheng91.bookread.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.shucheng91.browser.compressfile.CompressFile;
import com.baidu.shucheng91.browser.compressfile.CompressFileFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The pictures the viewer pages through: the entries of an archive (extracted when first shown),
 * a given list of files, or the pictures in the folder of one file.
 */
public class PictureList {

	/**
	 * Matched against the lower-cased name, so suffixes in any case count; see isPicture.
	 */
	private static final String[] SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	/** Longest side of a decoded picture, to keep memory use bounded. */
	private static final int MAX_SIDE = 2048;

	/**
	 * Archive entry names when archive is set, otherwise file paths; the list never changes after
	 * construction.
	 */
	private final List<String> names = new ArrayList<String>();
	private final CompressFile archive;

	/** One picture of the list; the bitmap is decoded on demand. */
	public final class Entry {
		private final int index;

		Entry(int index) {
			this.index = index;
		}

		public String getName() {
			String n = names.get(index);
			// Text after the last '/'; a name with no '/' is returned whole.
			return n.substring(n.lastIndexOf('/') + 1);
		}

		public String getPath() {
			return resolve(index);
		}

		public Bitmap getBitmap() {
			String path = resolve(index);
			return path == null ? null : decode(path);
		}
	}

	private PictureList(List<String> names, CompressFile archive) {
		this.names.addAll(names);
		this.archive = archive;
	}

	/** The entries named (in this order) of an archive. */
	public static PictureList fromArchive(String archivePath, List<String> entryNames) {
		CompressFile file = CompressFileFactory.createCompressFile(archivePath);
		// An archive that cannot be opened gives an empty list, which callers see as getCount() 0.
		if (file == null) {
			return new PictureList(new ArrayList<String>(), null);
		}
		List<String> names = entryNames;
		// Given names keep their given order. Only when none are given are all picture entries
		// listed, sorted by name.
		if (names == null || names.isEmpty()) {
			names = new ArrayList<String>();
			List<String> all = file.listFileNames();
			if (all != null) {
				for (String n : all) {
					if (isPicture(n)) {
						names.add(n);
					}
				}
			}
			Collections.sort(names);
		}
		return new PictureList(names, file);
	}

	public static PictureList fromFiles(List<String> paths) {
		return new PictureList(paths == null ? new ArrayList<String>() : paths, null);
	}

	/** The pictures in the folder of file, in name order. */
	public static PictureList fromFolder(String file) {
		List<String> paths = new ArrayList<String>();
		// The folder holding the given file is scanned, not the file itself; a file with no parent
		// folder yields no scan.
		File dir = file == null ? null : new File(file).getParentFile();
		File[] files = dir == null ? null : dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && isPicture(f.getName());
			}
		});
		if (files != null) {
			for (File f : files) {
				paths.add(f.getAbsolutePath());
			}
			Collections.sort(paths);
		}
		// When the folder has no pictures or cannot be read, the given file stays in the list as
		// its only entry.
		if (paths.isEmpty() && file != null) {
			paths.add(file);
		}
		return new PictureList(paths, null);
	}

	public static boolean isPicture(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String s : SUFFIXES) {
			if (lower.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	public int getCount() {
		return names.size();
	}

	public Entry getPicture(int index) {
		return index >= 0 && index < names.size() ? new Entry(index) : null;
	}

	/** Position of a file path or entry name; -1 when it is not in the list. */
	public int indexOf(String pathOrName) {
		if (pathOrName == null) {
			return -1;
		}
		int i = names.indexOf(pathOrName);
		if (i >= 0) {
			return i;
		}
		// Falls back to matching the base name against the last path part of each name; the first
		// match wins.
		String base = pathOrName.substring(pathOrName.lastIndexOf('/') + 1);
		for (int k = 0; k < names.size(); k++) {
			if (names.get(k).endsWith("/" + base) || names.get(k).equals(base)) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * synchronized, so only one extraction from the archive runs at a time, whatever thread asks.
	 */
	private synchronized String resolve(int index) {
		if (index < 0 || index >= names.size()) {
			return null;
		}
		String name = names.get(index);
		if (archive == null) {
			return name;
		}
		return archive.extractEntry(name, false);
	}

	static Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// Doubles the sample size until both sides are at most MAX_SIDE. Example: 5000 x 3000
		// needs sample 4, since 2500 is still over 2048, giving about 1250 x 750. A file whose
		// bounds cannot be read leaves outWidth at -1, so sample stays 1.
		while (o.outWidth / sample > MAX_SIDE || o.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options d = new BitmapFactory.Options();
		d.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, d);
	}
}
