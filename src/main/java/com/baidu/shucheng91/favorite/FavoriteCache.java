/*
 * Process-wide cache of the reading history, filled from HistoryDb and keyed by book name for
 * position lookups. getInstance lazily creates the single instance. reload must run before
 * getLocation or getSavedLocation, because they read the map that reload fills. reload also clears
 * the shared-preference history-changed flag that isLoaded checks, so a later change makes the
 * cache report itself stale.
 */
package com.baidu.shucheng91.favorite;

import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.HashMap;

public final class FavoriteCache {

	/**
	 * Null until the first reload; after that the same map is cleared and refilled on each reload.
	 */
	private HashMap<String, com.baidu.shucheng91.favorite.FavoriteEntry> entries;
	private boolean loaded;
	
	private static FavoriteCache instance;
	
	static {
		FavoriteCache.instance = null;
	}
	
	private FavoriteCache() {
		entries = null;
	}
	
	public static FavoriteCache getInstance() {
		if (FavoriteCache.instance == null) {
			FavoriteCache.instance = new FavoriteCache();
		}
		return FavoriteCache.instance;
	}
	
	public final void reload() {
		if (entries == null) {
			entries = new HashMap<String, FavoriteEntry>();
		}
		entries.clear();
		ApplicationInit.appContext.getSharedPreferences("setting", 0).edit()
				.putBoolean("historychangestate", false).commit();
		HistoryDb historyDb = null;
		try {
			historyDb = new HistoryDb();
			historyDb.openDatabase();
			// Holds whether HistoryDb reported a successful load; on an exception this keeps its
			// previous value while the map is emptied.
			loaded = historyDb.loadHistoryMap(entries);
		} catch (Exception e) {
			ErrorLogger.logException(e);
			entries.clear();
		} finally {
			if (historyDb != null) {
				historyDb.closeDatabase();
			}
		}
	}
	
	/** False also once the history has changed since the load (CommonUtils.markHistoryChanged). */
	public final boolean isLoaded() {
		return loaded && !ApplicationInit.appContext.getSharedPreferences("setting", 0)
				.getBoolean("historychangestate", false);
	}
	
	/**
	 * An empty or null name gives 0, a name missing from the map gives -1, and any other name
	 * gives the stored location.
	 */
	public final long getLocation(String name) {
		long location = -1L;
		if (TextUtils.isEmpty(name)) {
			location = 0L;
		} else {
			FavoriteEntry entry = entries.get(name);
			if (entry != null) {
				location = entry.location;
			}
		}
		return location;
	}
	
	/**
	 * Same lookup and results as getLocation.
	 */
	public final long getSavedLocation(String name) {
		long location = -1L;
		if (TextUtils.isEmpty(name)) {
			location = 0L;
		} else {
			FavoriteEntry entry = entries.get(name);
			if (entry != null) {
				location = entry.location;
			}
		}
		return location;
	}
}
