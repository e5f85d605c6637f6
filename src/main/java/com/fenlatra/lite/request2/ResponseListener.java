/*
 * Receives the parsed result of a request on the main thread.
 */
package com.fenlatra.lite.request2;

public interface ResponseListener<T> {
	public void onResponse(T response);
}
