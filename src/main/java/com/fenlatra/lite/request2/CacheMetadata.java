/*
 * Stores the validators and lifetimes of a cache entry and decides by Priority whether it is
 * expired or needs refresh. Only DEFAULT compares against the clock, using ttl for expiry and
 * softTtl for refresh. ALIVEALWAYS never expires or needs refresh; REFRESHALWAYS never counts as
 * expired but always needs refresh, so CacheDispatcher serves it and then refetches.
 */
package com.fenlatra.lite.request2;

// 缓存的对应类
public final class CacheMetadata {

	private static int[] prioritySwitchMap;
	private final Priority priority;
	/**
	 * the entry's ttl, in milliseconds since epoch.
	 */
	private final long ttl;
	private final String etag;

	/**
	 * the server's date response header value, in milliseconds since epoch.
	 */
	private final long serverDate;
	/**
	 * the entry's soft ttl, in milliseconds since epoch.
	 */
	private final long softTtl;

	public CacheMetadata(String _etag, long _serverDate, long _ttl, long _softTtl, Priority _priority) {
		etag = _etag;
		serverDate = _serverDate;
		ttl = _ttl;
		softTtl = _softTtl;
		priority = _priority;
	}

	public final String getEtag() {
		return etag;
	}

	public final long getServerDate() {
		return serverDate;
	}

	public final long getTtl() {
		return ttl;
	}

	public final long getSoftTtl() {
		return softTtl;
	}

	public final Priority getPriority() {
		return priority;
	}

	/**
	 * Example: under DEFAULT, ttl 1000 with current time 2000 gives true; any other priority maps
	 * to a case other than 1, so the result stays false.
	 */
	public final boolean isExpired() {
		boolean flag = false;
		switch (getPriorityMap()[priority.ordinal()]) {
		case 1:
			flag = ttl < System.currentTimeMillis();
			break;
		}
		return flag;
	}

	public final boolean isRefreshNeeded() {
		boolean flag = false;
		switch (getPriorityMap()[priority.ordinal()]) {
		case 1:
			flag = softTtl < System.currentTimeMillis();
			break;
		case 2:
			flag = false;
			break;
		case 3:
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Builds the ordinal-to-case table on first use: DEFAULT 1, ALIVEALWAYS 2, REFRESHALWAYS 3. An
	 * unresolved constant keeps 0, and both checks then return false.
	 */
	private static int[] getPriorityMap() {
		int ai[] = prioritySwitchMap;
		if (ai == null) {
			ai = new int[Priority.values().length];
			try {
				ai[Priority.ALIVEALWAYS.ordinal()] = 2;
			} catch (NoSuchFieldError _ex) { }
			
			try {
				ai[Priority.DEFAULT.ordinal()] = 1;
			} catch (NoSuchFieldError _ex) { }
			
			try {
				ai[Priority.REFRESHALWAYS.ordinal()] = 3;
			} catch (NoSuchFieldError _ex) { }
			
			prioritySwitchMap = ai;
		}
		return ai;
	}
}
