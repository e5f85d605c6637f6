/*
 * Sorts books and folders by when they were last read, newest first, and falls back to name order
 * on ties. Times come from FavoriteCache when it is loaded and otherwise from the history
 * database. Each result is kept in timeCache, and parsed book info in bookCache, until reset
 * clears them. A folder's time is the latest time among its direct children. Cached times persist
 * between sorts, so a sort after reading state changes reuses the old values unless reset runs
 * first.
 */
package com.baidu.shucheng91.browser.comparator;

import android.text.TextUtils;

import com.baidu.shucheng91.bookread.ndl.NdlBookInfo;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.bookshelf.BookShelfCache;
import com.baidu.shucheng91.favorite.FavoriteCache;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public final class ReadProgressComparator implements ResettableComparator<Object> {
	
	private HashMap<String, NdlBookInfo> bookCache;
	private FileNameComparator nameComparator;
	private HistoryDb favorites;
	private HashMap<String, Long> timeCache;
	private Boolean dirty = false;
	
	public ReadProgressComparator() {
		nameComparator = new FileNameComparator();
		favorites = new HistoryDb();
		timeCache = new HashMap<String, Long>();
		bookCache = new HashMap<String, NdlBookInfo>();
	}
	
	public final void reset() {
		if (timeCache != null) {
			timeCache.clear();
		}
		if (bookCache != null) {
			bookCache.clear();
		}
		dirty = false;
	}
	
	public final int compare(Object f1Object, Object f2Object) {
    	
		// Tries to load FavoriteCache before each comparison so bookTime can use it.
		if (!FavoriteCache.getInstance().isLoaded()) {
			FavoriteCache.getInstance().reload();
		}
		
    	if (f1Object == null || f2Object == null) {
    		throw new IllegalArgumentException("The file of one is null"); 
    	}
    	
    	int result = 0;
    	
    	File f1 = null;
    	File f2 = null;
    	String f1Path = null;
    	String f2Path = null;
    	boolean isFolder = false;
    	// Missing files, mixed types or other objects leave both paths null, so both times are 0
    	// and name order decides.
    	if (f1Object instanceof File && f2Object instanceof File) {
    		f1 = (File)f1Object;
    		f2 = (File)f2Object;
    		if (f1.exists() && f2.exists()) {
    			isFolder = f1.isDirectory() && f2.isDirectory();
    			f1Path = f1.getAbsolutePath();
    			f2Path = f2.getAbsolutePath();
    		}
    	} else if (f1Object instanceof ZipEntry && f2Object instanceof ZipEntry) {
    		ZipEntry e1 = (ZipEntry) f1Object;
    		ZipEntry e2 = (ZipEntry) f2Object;
    		f1Path = e1.getName();
    		f2Path = e2.getName();
    	}
    	
    	long f1Modify = 0;
    	long f2Modify = 0;
    	
    	try {
			if (isFolder) {
				f1Modify = folderTime(f1);
			} else {
				f1Modify = cachedTime(f1Path);
			}
	    	if (isFolder) {
	    		f2Modify = folderTime(f2);
	    	} else {
	    		f2Modify = cachedTime(f2Path);
	    	}
    	} catch(Exception e) {
    		// A failed lookup is logged and leaves that side's time at 0.
    		ErrorLogger.error(e);
    	}
		
		// Later times sort first: 500 against 300 gives -1.
		if (f1Modify < f2Modify) {
			result = 1;
		} else if (f1Modify > f2Modify) {
			result = -1;
		} else {
			result = nameComparator.compare(f1Object, f2Object);
		}
    	return result;
	}
	
	private long folderTime(File file) {
		if (file == null) {
			return 0;
		}
		
		long result = 0;
		
		if (file.exists() && file.isDirectory()) {
			String path = file.getAbsolutePath();
			Long time = timeCache.get(path);
			if (time == null) {
				// Only direct children count; subfolders are timed by their own path, not
				// recursively.
				result = filesTime(file.listFiles());
				timeCache.put(path, result);
			} else {
				result = time;
			}
		}
		return result;
	}

	private long filesTime(File [] files) {
		
		if (files == null || files.length <= 0) {
			return 0;
		}
		
		long lastTime = 0;
		
		// With FavoriteCache loaded, each child is timed through bookTime; otherwise one database
		// session covers all children and is closed in finally.
		if (FavoriteCache.getInstance().isLoaded()) {
			for (File file : files) {
				lastTime = Math.max(lastTime, bookTime(file.getAbsolutePath()));
			}
			return lastTime;
		}
		
		try {
			favorites.openDatabase();
			for (File f : files) {
				BookDetail bookDetail = favorites.getHistoryRecord(f.getAbsolutePath());
				long modify = bookDetail == null ? 0 : bookDetail.getLastUpdate();
				lastTime = Math.max(lastTime, modify);
			}
		} catch (Exception e) {
			ErrorLogger.error(e);
		} finally {
			favorites.closeDatabase();
		}
		return lastTime;
	}
	
	private long bookTime(String path) {
		
		// The -1 marker survives only when FavoriteCache is not loaded, because inside the loaded
		// branch any -1 becomes 0; cachedTime therefore falls back to the database only in the
		// unloaded case.
		long result = -1;
		
		if (FavoriteCache.getInstance().isLoaded()) {
			if (BookShelfCache.isKnown(path)) {
				String id = BookShelfCache.getBookId(path);
				if (TextUtils.isEmpty(id)) {
					ErrorLogger.error("BookShelfItemHelper.getBookIDbyFilePath error !!! ");
					// The info read here is cached for later calls, but its id does not change the
					// result.
					NdlBookInfo info = bookCache.get(path);
					if (info == null) {
						info = NdlBookUtils.readBookInfo(path);
						bookCache.put(path, info);
					}
					if (info != null) {
						info.getBookId();
					}
					// no shelf id: treated as unknown and resolved later from the history database
					result = -1;
				} else {
					// Shelf books use the location FavoriteCache holds for their shelf id; other
					// paths use the saved location for the id FileResolver derives.
					result = FavoriteCache.getInstance().getLocation(id);
				}
			} else {
				String id = FileResolver.resolveId(path);
				result = FavoriteCache.getInstance().getSavedLocation(id);
			}
			if (result == -1) {
				result = 0;
			}
		}
		
		return result;
	}
	
	private long cachedTime(String path) {
		
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		
		long result = 0;
		
		Long time = timeCache.get(path);
		if (time != null) {
			result = time;
		} else {
			result = bookTime(path);
			// A value of 0 or more is cached; -1 means FavoriteCache was not loaded, so the
			// history database is consulted.
			if (result != -1) {
				timeCache.put(path, result);
			} else {
				if (TextUtils.isEmpty(path)) {
					result = 0;
				} else {
					Long lastUpdate = timeCache.get(path);
					if (lastUpdate == null) {
						BookDetail bookDetail = null;
						if (BookShelfCache.isKnown(path)) {
							// For a shelf book without a resolvable id, the book file is parsed
							// once to get one, and the parsed info is cached.
							String id = BookShelfCache.resolveBookId(path);
							if (TextUtils.isEmpty(id) && bookCache.get(path) == null) {
								NdlBookInfo info = NdlBookUtils.readBookInfo(path);
								bookCache.put(path, info);
								id = info == null ? null : info.getBookId();
							}
							try {
								favorites.openDatabase();
								if (!TextUtils.isEmpty(id)) {
									bookDetail = favorites.getHistoryByBookId(id);
								}
							} catch (Exception e) {
								ErrorLogger.report(e);
							} finally {
								favorites.closeDatabase();
							}
						} else {
							try {
								favorites.openDatabase();
								bookDetail = favorites.getHistoryRecord(path);
							} catch (Exception e) {
								ErrorLogger.report(e);
							} finally {
								favorites.closeDatabase();
							}
						}
						// A missing history record counts as time 0 and is cached like any other
						// value.
						long mod = bookDetail == null ? 0 : bookDetail.getLastUpdate();
						timeCache.put(path, mod);
						result = mod;
					} else {
						result = lastUpdate;
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public final void setDirty(Boolean dirty) {
		// Stored through the interface; reset clears it.
		this.dirty = dirty;
	}
}
