/*
 * Maps app-relative paths to absolute ones under storageRoot plus appDirName, reading both on
 * every call. resolvePath holds the single rule, and most other getters are alternative names for
 * it. The two-argument forms add a free-space check through hasEnoughSpace and may return null.
 * findPath and ResourcePath add existence checks, decodePath undoes URL encoding first, and
 * cacheKey and getUserKey turn paths into MD5 hex keys. Paths and keys made before setRootPath,
 * setPackageName or initPaths keep the earlier values.
 */
package com.nd.android.pandareaderlib.util.file;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;

/**
 * The app's storage paths. Everything the app keeps lies under one root folder: the external
 * storage folder plus the root path that ApplicationInit sets from adapt_config.xml (for example
 * /sdcard/baidubooks). A path given as relative ("temp/x", "/temp/x") is taken from that root; a
 * path that already lies under the storage folder is kept as it is.
 */
public final class FileResolver {
	/** The external storage folder, without a trailing separator. */
	public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * null until setPackageName runs; getUserKey then hashes the text "null" in its place.
	 */
	private static String packageName;
	private static String appDirName = "/baidubooks";
	/**
	 * Working folders that initPaths creates under the root; the trailing '/' does no harm because
	 * resolvePath only appends.
	 */
	private static final String[] FOLDERS = { "temp/", "cache/", "database/", "download/", "Books/", "font/" };

	private FileResolver() {
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	/** The root folder's name below the storage folder; "books" becomes "/books". */
	public static void setRootPath(String rootPath) {
		if (!TextUtils.isEmpty(rootPath)) {
			// Example: "books" and "/books" both give "/books"; a null or empty rootPath keeps the
			// current name.
			appDirName = rootPath.startsWith(File.separator) ? rootPath : File.separator + rootPath;
		}
	}

	/** Reads the storage folder again and makes the root and its working folders. */
	public static void initPaths() {
		// Re-read, so this and every later resolve use the storage folder reported now.
		storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		for (String folder : FOLDERS) {
			// mkdirs leaves existing folders as they are.
			new File(resolvePath(folder)).mkdirs();
		}
	}

	public static void init() {
		initPaths();
	}

	public static String getAppDirName() {
		return appDirName;
	}

	public static String getStorageRoot() {
		return storageRoot;
	}

	/** The root folder, for example /sdcard/baidubooks. */
	public static String getRootDir() {
		// Built on every call, so a later setRootPath or initPaths changes every path derived from
		// here.
		return storageRoot + appDirName;
	}

	public static String getRootPath() {
		return getRootDir();
	}

	public static String getAppDir() {
		return getRootDir();
	}

	/** The absolute path of a path relative to the root; a path under storage is kept. */
	public static String resolvePath(String path) {
		if (path == null) {
			// A null path means the root folder itself.
			return getRootDir();
		}
		// Matching "storageRoot/" rather than just storageRoot keeps /sdcard2/x from being treated
		// as lying under /sdcard.
		if (path.startsWith(storageRoot + File.separator) || path.equals(storageRoot)) {
			return path;
		}
		// Example with root /sdcard/books: "temp/x" and "/temp/x" both give /sdcard/books/temp/x,
		// and /data/x, which lies outside storage, gives /sdcard/books/data/x.
		return getRootDir() + (path.startsWith(File.separator) ? path : File.separator + path);
	}

	/** As resolvePath, or null when the storage has less than minFreeBytes free. */
	public static String resolvePath(String path, long minFreeBytes) {
		String absolute = resolvePath(path);
		// The parent folder is created even when the space check then fails and null is returned.
		File parent = new File(absolute).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return hasEnoughSpace(minFreeBytes) ? absolute : null;
	}

	public static String resolveWritablePath(String path, long minFreeBytes) {
		return resolvePath(path, minFreeBytes);
	}

	/** A folder for cached files, made if missing; null when storage is short of minFreeBytes. */
	public static String getCacheDir(String path, long minFreeBytes) {
		String absolute = resolvePath(path);
		// Unlike the path form, this creates the folder itself, not its parent.
		new File(absolute).mkdirs();
		return hasEnoughSpace(minFreeBytes) ? absolute : null;
	}

	public static String resolve(String path) {
		return resolvePath(path);
	}

	public static String toAbsolutePath(String path) {
		return resolvePath(path);
	}

	public static String getAbsolutePath(String path) {
		return resolvePath(path);
	}

	public static String getPath(String path) {
		return resolvePath(path);
	}

	public static String getFullPath(String path) {
		return resolvePath(path);
	}

	public static String getLocalPath(String path) {
		return resolvePath(path);
	}

	public static String getFilePath(String path) {
		return resolvePath(path);
	}

	public static String getDirectoryPath(String path) {
		return resolvePath(path);
	}

	public static String resolveEntryPath(String path) {
		return resolvePath(path);
	}

	public static String resolveDirPath(String path) {
		return resolvePath(path);
	}

	public static String resolveFilePath(String path) {
		return resolvePath(path);
	}

	/** The resolved path with the file's size; see ResourcePath. */
	public static ResourcePath resolve(String path, long minFreeBytes) {
		String absolute = resolvePath(path);
		// ResourcePath checks the file's existence once, when it is built here.
		return new ResourcePath(absolute, hasEnoughSpace(minFreeBytes));
	}

	/** The absolute path when the file exists, else null. */
	public static String findPath(String path) {
		// null and "" give null rather than the root folder.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		String absolute = resolvePath(path);
		return new File(absolute).exists() ? absolute : null;
	}

	public static String findExistingPath(String path) {
		return findPath(path);
	}

	public static String getExistingPath(String path) {
		return findPath(path);
	}

	public static boolean exists(String path) {
		return findPath(path) != null;
	}

	/** The path below the root, starting with a separator, or the path itself when outside. */
	public static String toRelativePath(String path) {
		if (path != null && path.startsWith(getRootDir())) {
			// Example: /sdcard/books/Books/a.txt gives /Books/a.txt, which resolvePath turns back
			// into the same absolute path.
			return path.substring(getRootDir().length());
		}
		return path;
	}

	/** A stored (possibly URL-encoded or relative) path turned back into an absolute path. */
	public static String decodePath(String stored) {
		if (TextUtils.isEmpty(stored)) {
			return null;
		}
		String path = stored;
		try {
			// '+' is escaped as %2B first, so a literal plus in a file name survives decoding
			// instead of becoming a space; a malformed escape leaves the stored text as it is.
			path = URLDecoder.decode(stored.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			path = stored;
		}
		return resolvePath(path);
	}

	/** The file a stored path names, as an absolute path (see decodePath); null when it has none. */
	public static String resolveName(String stored) {
		return decodePath(stored);
	}

	/** The key under which a local book's reading history is kept: its absolute path (see resolvePath). */
	public static String resolveId(String path) {
		// Unlike decodePath, this performs no URL decoding and keeps an empty string, which
		// resolves to the root followed by a separator.
		return path == null ? null : resolvePath(path);
	}

	/** A file-name-safe key for a path: the hex MD5 of its absolute form. */
	public static String cacheKey(String path) {
		String source = path == null ? "" : path;
		try {
			// Produces the same hex digits as HashUtils.hash, and null is hashed as "". Any
			// failure falls back to the hex of String.hashCode, a different and shorter key.
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			return Integer.toHexString(source.hashCode());
		}
	}

	/** The key of this installation's storage: the root folder and the package it serves. */
	public static String getUserKey() {
		// The '|' between root and package keeps different pairs from forming the same text.
		return cacheKey(getRootDir() + "|" + packageName);
	}

	public static String getLibraryPath() {
		return getDefaultLibraryPath();
	}

	public static String getDefaultLibraryPath() {
		return resolvePath("Books");
	}

	/** The library on the second storage, when the device has one; else the default library. */
	public static String getSecondaryLibraryPath() {
		// The variable may list several folders joined by File.pathSeparator; only the first is
		// used. Example: /storage/sdcard1:/storage/usb gives /storage/sdcard1/books/Books.
		String second = System.getenv("SECONDARY_STORAGE");
		if (TextUtils.isEmpty(second)) {
			return getDefaultLibraryPath();
		}
		return second.split(File.pathSeparator)[0] + appDirName + File.separator + "Books";
	}

	public static String getDownloadDir() {
		return resolvePath("download");
	}

	public static String getSecondDownloadDir() {
		// The download folder sits beside the secondary Books folder; with the example above it is
		// /storage/sdcard1/books/download.
		return new File(getSecondaryLibraryPath()).getParent() + File.separator + "download";
	}

	/** The folder whose scan leaves out the system folders: the storage folder itself. */
	public static String getExcludedDirPath() {
		return storageRoot;
	}

	/** The folder whose scan leaves out hidden folders: the root folder. */
	public static String getHiddenDirPath() {
		return getRootDir();
	}

	public static boolean hasEnoughSpace() {
		// The default threshold is 20 MiB, 20 971 520 bytes.
		return hasEnoughSpace(20L * 1024 * 1024);
	}

	public static boolean hasEnoughSpace(long minFreeBytes) {
		try {
			File root = new File(storageRoot);
			// A missing storage folder counts as zero free bytes. StatFs.getAvailableBytes
			// requires API level 18.
			long free = root.exists() ? new StatFs(storageRoot).getAvailableBytes() : 0L;
			// A threshold of zero or less always passes, even without storage.
			return free >= minFreeBytes || minFreeBytes <= 0;
		} catch (RuntimeException e) {
			// A RuntimeException from StatFs counts as enough space, so callers go on instead of
			// failing here.
			return true;
		}
	}
}
