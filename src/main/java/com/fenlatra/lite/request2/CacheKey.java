/*
 * Identifies a cache slot by URL plus a variant string, which Request fills with its body content
 * type; it keys both Cache and RequestQueue's waiting map.
 */
package com.fenlatra.lite.request2;

// 缓存的对应类
public final class CacheKey {
	
	private final String url;
	private final String variant;

	public CacheKey(String _url, String _variant) {
		url = _url;
		variant = _variant;
	}

	public final String getUrl() {
		return url;
	}

	public final String getVariant() {
		return variant;
	}

	@Override
	public final int hashCode() {
		// Hashes the concatenation, so variant "c" with url "ab" and variant "ca" with url "b"
		// both hash "cab"; equals still tells them apart.
		return (variant + url).hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (!(obj instanceof CacheKey)) {
			result = false;
		} else if (!getClass().getName().equals(obj.getClass().getName())) {
			result = false;
		} else {
			CacheKey _other = (CacheKey) obj;
			result = url.equals(_other.url) && variant.equals(_other.variant);
		}

		if (!result) {
			result = super.equals(obj);
		}
		return result;
	}
}
