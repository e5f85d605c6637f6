/*
 * Raw HTTP result passed from BasicNetwork or the cache to Request.buildResponse: status, headers
 * and body bytes. The two-argument form, used for cache hits, assumes status 200.
 */
package com.fenlatra.lite.request2;

import java.util.Map;

// 对应网络的专有类。被网络执行程序产生
public final class NetworkResponse {

	private final Map<String, String> headers;
	private final int statusCode;
	private final byte[] data;

	public NetworkResponse(int i, Map<String, String> map, byte[] abyte0) {
		statusCode = i;
		headers = map;
		data = abyte0;
	}

	public NetworkResponse(Map<String, String> map, byte[] abyte0) {
		this(200, map, abyte0);
	}

	public final Map<String, String> getHeaders() {
		return headers;
	}

	public final byte[] getData() {
		return data;
	}

	public final boolean isNotModified() {
		return statusCode == 304;
	}
}
