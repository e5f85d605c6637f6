package com.fenlatra.lite.request2;

// 缓存接口，用于读取和写入缓存条目
public interface Cache {
	
	/**
	 * Returns null on a miss. Called on the cache thread; put is called from the network threads.
	 */
	public CacheEntry get(CacheKey key);

	/**
	 * Initializes the cache.
	 */
	public void initialize();

	/**
	 * Puts the entry with the specified key into the cache.
	 */
	public void put(CacheKey key, CacheEntry entry);

}
