/*
 * Holds one cached reply: the key it was stored under, its body and headers, and the CacheMetadata
 * whose times and Priority decide freshness. All three checks treat missing metadata as unusable,
 * expired and needing refresh.
 */
package com.fenlatra.lite.request2;

import java.util.Map;

// 对应缓存的数据类型
public final class CacheEntry {
	private final CacheKey key;
	// 服务器返回的响应数据
	private final byte[] data;
	// 响应头
	private final Map<String, String> responseHeaders;
	private final CacheMetadata metadata;

	public CacheEntry(CacheKey _key, CacheMetadata _metadata, Map<String, String> _headers, byte[] _data) {
		key = _key;
		metadata = _metadata;
		responseHeaders = _headers;
		data = _data;
	}

	public final CacheKey getKey() {
		return key;
	}

	public final CacheMetadata getMetadata() {
		return metadata;
	}

	public final Map<String, String> getHeaders() {
		return responseHeaders;
	}

	public final byte[] getData() {
		return data;
	}

	/**
	 * Missing key or metadata makes CacheDispatcher fetch from the network without this entry.
	 */
	public final boolean isUnusable() {
		return key == null || metadata == null;
	}

	public final boolean isExpired() {
		return metadata == null || metadata.isExpired();
	}

	public final boolean isRefreshNeeded() {
		return metadata == null || metadata.isRefreshNeeded();
	}
}
