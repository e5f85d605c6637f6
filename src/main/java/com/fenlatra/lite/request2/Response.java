/*
 * Typed outcome of a request as handed to delivery: either a parsed result with an optional
 * CacheEntry to store, or an exception. isSuccess only checks that no error is set, so a success
 * may carry a null result. The intermediate flag, set for soft-expired cache hits, tells delivery
 * not to finish the request.
 */
package com.fenlatra.lite.request2;

// 对应网络的专有类，存储被网络处理后的数据，用以主线程输出数据使用
public final class Response<T> {
	private final T result;
	private boolean intermediate;
	private final CacheEntry cacheEntry;
	private final Exception error;

	static <T> Response<T> success(T result, CacheEntry entry) {
		return new Response<T>(result, entry);
	}

	static <T> Response<T> error(Exception error) {
		return new Response<T>(error);
	}

	private Response(T _result, CacheEntry _entry) {
		result = _result;
		cacheEntry = _entry;
		error = null;
	}

	private Response(Exception e) {
		result = null;
		cacheEntry = null;
		error = e;
	}

	public final T getResult() {
		return result;
	}

	public final CacheEntry getCacheEntry() {
		return cacheEntry;
	}

	public final Exception getError() {
		return error;
	}

	public final boolean isSuccess() {
		return error == null;
	}

	final void markIntermediate() {
		this.intermediate = true;
	}

	final boolean isIntermediate() {
		return this.intermediate;
	}
}
