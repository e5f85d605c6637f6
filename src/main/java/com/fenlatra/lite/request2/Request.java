/*
 * Base for all typed requests: holds the method, URL and listeners, plus the per-request state
 * that the queue, dispatchers and delivery share. Subclasses supply the traffic tag and parsing,
 * and may override headers, body, content type and priority. buildResponse parses the body and
 * derives a CacheEntry from the reply headers, which NetworkDispatcher stores. finish notifies the
 * owning RequestQueue and then the finish listener.
 */
package com.fenlatra.lite.request2;

import com.fenlatra.lite.http.CacheControl;
import com.fenlatra.lite.http.HttpUtils;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;

// 该类为全局请求的主类，所有协议的请求均需要继承自此类
public abstract class Request<T> {

	private boolean canceled = false;
	private final HttpMethod method;
	private final String url;
	/**
	 * Fixed at construction and separate from cacheEnabled: CacheDispatcher sends requests with it
	 * set straight to the network, and only requests without it send conditional headers.
	 */
	private final boolean cacheable;
	private ResponseListener<T> responseListener;
	private ErrorListener errorListener;
	/**
	 * Private and never reassigned, so shouldCache always returns true and RequestQueue.add routes
	 * every request through the cache queue.
	 */
	private boolean cacheEnabled = true;
	private RequestQueue requestQueue;
	private boolean delivered = false;
	private FinishListener finishListener;
	private CacheEntry cacheEntry = null;

	public Request(HttpMethod _method, String _url,boolean _cacheable) {
		method = _method;
		url = _url;
		cacheable = _cacheable;
	}

	public final HttpMethod getMethod() {
		return method;
	}

	public final String getUrl() {
		return url;
	}

	final boolean isCacheable() {
		return cacheable;
	}

	public final void setResponseListener(ResponseListener<T> listener) {
		responseListener = listener;
	}

	public final void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	final void setFinishListener(FinishListener listener) {
		finishListener = listener;
	}

	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	public HttpEntity getBody() {
		return null;
	}

	final void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public final boolean shouldCache() {
		return cacheEnabled;
	}

	final void cancel() {
		canceled = true;
	}

	final boolean isCanceled() {
		return canceled;
	}

	// 缓存键中附加在url之外的部分
	public String getBodyContentType() {
		return "";
	}

	/**
	 * Builds a new key on each call; requests with equal URL and content type get equal keys,
	 * which lets RequestQueue group duplicates.
	 */
	final CacheKey getCacheKey() {
		return new CacheKey(url, getBodyContentType());
	}

	final void setCacheEntry(CacheEntry entry) {
		cacheEntry = entry;
	}

	public final CacheEntry getCacheEntry() {
		return cacheEntry;
	}

	final void markDelivered() {
		delivered = true;
	}

	final boolean isDelivered() {
		return delivered;
	}

	public Priority getPriority() {
		return Priority.DEFAULT;
	}

	public abstract long getTrafficTag();

	/**
	 * Duplicates waiting on the same key are released before the finish listener runs, so a
	 * RequestFuture wakes only after they are requeued.
	 */
	final void finish() {
		if (requestQueue != null) {
			requestQueue.finish(this);
		}
		if (finishListener != null) {
			finishListener.onFinish();
		}
	}

	final Response<T> buildResponse(NetworkResponse networkResponse) {
		T response = parseNetworkResponse(networkResponse);
		CacheKey cacheKey = getCacheKey();
		Map<String, String> headers = networkResponse.getHeaders();
		byte[] data = networkResponse.getData();

		Priority priority = getPriority();
		CacheEntry cacheEntry = null;

		CacheControl cacheControl = HttpUtils.parseCacheControl(headers);
		// Under DEFAULT priority, no-cache or no-store means no entry is built; other priorities
		// are cached regardless of these directives.
		if (cacheControl != null && (cacheControl.isNoCache() || cacheControl.isNoStore()) && priority == Priority.DEFAULT) {
			cacheEntry = null;
		} else {

			long now = System.currentTimeMillis();
			boolean hasCacheControl = cacheControl != null;
			String etag = null;
			if (headers != null && !headers.isEmpty())
				etag = headers.get("ETag");

			long serverDate = HttpUtils.getDate(headers);
			long maxAge = 0;
			// must-revalidate or proxy-revalidate keeps maxAge at 0, so the entry is stale at the
			// next check.
			if (cacheControl != null && !cacheControl.isMustRevalidate() && !cacheControl.isProxyRevalidate())
				maxAge = cacheControl.getMaxAge();

			long expires = HttpUtils.getExpires(headers);
			long ttl = 0L;
			// Cache-Control takes precedence over Expires: max-age 60 gives ttl of now plus 60000
			// ms. Without it, Date 1000 and Expires 31000 give now plus 30000; otherwise ttl stays
			// 0.
			if (hasCacheControl) {
				ttl = now + maxAge * 1000L;
			} else if (serverDate > 0L && expires >= serverDate) {
				ttl = now + (expires - serverDate);
			}

			// The same value serves as ttl and softTtl, so under DEFAULT an entry needs refresh
			// exactly when it expires.
			CacheMetadata cacheMetaData = new CacheMetadata(etag, serverDate, ttl, ttl, priority);
			cacheEntry = new CacheEntry(cacheKey, cacheMetaData, headers, data);
		}
		return Response.success(response, cacheEntry);
	}

	public final void deliverResponse(T response) {
		if (responseListener != null) {
			responseListener.onResponse(response);
		}
	}

	public final void deliverError(Exception error) {
		if (errorListener != null) {
			errorListener.onError(error);
		}
	}

	public abstract T parseNetworkResponse(NetworkResponse response);
}
