/*
 * Receives the exception when a request fails, called on the main thread by ExecutorDelivery.
 */
package com.fenlatra.lite.request2;

public interface ErrorListener {
	public void onError(Exception exception);
}
