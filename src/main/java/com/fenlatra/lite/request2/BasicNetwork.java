/*
 * Turns a queued Request into an Apache HttpClient call and wraps the reply as a NetworkResponse.
 * performRequest reads the entry the cache dispatcher attached to the request to add conditional
 * headers, then picks the HTTP method through a lazily built ordinal table. It copies the
 * request's own headers over those and runs the call on the shared HttpAssist stack. On a 304 it
 * answers with the cached body instead of the empty reply body.
 */
package com.fenlatra.lite.request2;

import android.content.Context;

import com.fenlatra.lite.http.HttpAssist;
import com.fenlatra.lite.http.HttpUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;

// 对应网络的专有类。被网络执行程序使用，用以执行添加的请求
final class BasicNetwork {

	/**
	 * Created from the given context with UTF-8 and used for every call this instance makes.
	 */
	private final HttpAssist httpStack;
	private static int[] methodSwitchMap;

	/**
	 * Maps each HttpMethod ordinal to a case number for the switch in performRequest: GET 1, POST
	 * 2, PUT 3, DELETE 4. A constant that cannot be resolved keeps 0, which matches no case, so no
	 * HTTP request is built. The table is built on first use and kept in the static field; two
	 * threads racing here would each build the same table.
	 */
	private static int[] getMethodMap() {
		int ai[] = methodSwitchMap;
		if (ai == null) {
			ai = new int[HttpMethod.values().length];
			try {
				ai[HttpMethod.DELETE.ordinal()] = 4;
			} catch (NoSuchFieldError _ex) {
			}
			try {
				ai[HttpMethod.GET.ordinal()] = 1;
			} catch (NoSuchFieldError _ex) {
			}
			try {
				ai[HttpMethod.POST.ordinal()] = 2;
			} catch (NoSuchFieldError _ex) {
			}
			try {
				ai[HttpMethod.PUT.ordinal()] = 3;
			} catch (NoSuchFieldError _ex) {
			}
			methodSwitchMap = ai;
		}
		return ai;
	}

	public BasicNetwork(Context context) {
		httpStack = HttpAssist.create(context, "UTF-8");
	}

	public final NetworkResponse performRequest(Request<?> request) throws IOException {
		NetworkResponse result = null;
		CacheEntry cacheEntry = null;
		// The attached cache entry is only consulted for requests whose isCacheable flag is false;
		// for the others no conditional headers are sent.
		if (!request.isCacheable()) {
			cacheEntry = request.getCacheEntry();
		}

		long serverDate = 0;
		String etag = null;
		if (cacheEntry != null) {
			CacheMetadata metadata = cacheEntry.getMetadata();
			if (metadata != null) {
				etag = metadata.getEtag();
				serverDate = metadata.getServerDate();
			}
		}
		// An etag becomes If-None-Match and a positive server date becomes If-Modified-Since in
		// HTTP date form; a server date of 0 adds nothing.
		Map<String, String> _modifiedHeaders = new HashMap<String, String>();
		if (etag != null) {
			_modifiedHeaders.put("If-None-Match", etag);
		}
		if (serverDate > 0) {
			_modifiedHeaders.put("If-Modified-Since", DateUtils.formatDate(new Date(serverDate)));
		}

		HttpUriRequest httpRequest = null;
		// A method whose table entry is 0 leaves httpRequest null; addHeaders then does nothing
		// and the method returns null.
		switch (getMethodMap()[request.getMethod().ordinal()]) {
		case 1:
			httpRequest = new HttpGet(request.getUrl());
			break;

		case 2:
			HttpPost httpPost = new HttpPost(request.getUrl());
			httpRequest = httpPost;
			// POST and PUT attach a body only when getBody returns non-null; the base Request
			// returns null, so such requests are sent without an entity.
			HttpEntity body = request.getBody();
			if (body != null) {
				httpPost.setEntity(body);
			}
			break;

		case 3:
			HttpPut httpPut = new HttpPut(request.getUrl());
			httpRequest = httpPut;
			HttpEntity entity = request.getBody();
			if (entity != null) {
				httpPut.setEntity(entity);
			}
			break;

		case 4:
			httpRequest = new HttpDelete(request.getUrl());
			break;
		}
		// Request headers are applied after the conditional ones and setHeader replaces by name,
		// so a request that supplies its own If-None-Match overrides the cached etag.
		addHeaders(httpRequest, _modifiedHeaders);
		addHeaders(httpRequest, request.getHeaders());
		if (httpRequest != null) {
			HttpResponse response = httpStack.execute(httpRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			Map<String, String> _responseHeaders = HttpUtils.toHeaderMap(response.getAllHeaders());
			// A 304 carries no fresh body, so the body of the entry attached to the request is
			// reused together with the 304 status and the new headers.
			if (statusCode == 304) {
				result = new NetworkResponse(304, _responseHeaders, request.getCacheEntry().getData());
			} else {
				HttpEntity responseEntity = response.getEntity();
				// A reply without an entity yields an empty array rather than null.
				byte[] responseContents = responseEntity != null ? EntityUtils.toByteArray(responseEntity) : new byte[0];
				result = new NetworkResponse(statusCode, _responseHeaders, responseContents);
			}
		}
		return result;
	}

	/**
	 * Each header is set with setHeader, so a later map replaces an earlier map's value for the
	 * same name; a null request or map is skipped.
	 */
	private static void addHeaders(HttpUriRequest httpuirequest, Map<String, String> headers) {
		if (httpuirequest != null && headers != null) {
			Map.Entry<String, String> _head;
			for (Iterator<Map.Entry<String, String>> headerEntries = headers.entrySet().iterator(); headerEntries
					.hasNext(); httpuirequest.setHeader(_head.getKey(), _head.getValue()))
				_head = headerEntries.next();
		}
	}
}
