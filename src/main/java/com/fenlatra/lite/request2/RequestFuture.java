/*
 * Lets a caller block until a request finishes. The constructor registers this object as all three
 * listeners, the response and error callbacks store their values, and the finish callback releases
 * the latch that get waits on.
 */
package com.fenlatra.lite.request2;

import java.util.concurrent.CountDownLatch;

public class RequestFuture<T> implements ErrorListener, FinishListener, ResponseListener<T> {

	private T result;
	private final CountDownLatch latch = new CountDownLatch(1);
	private Exception exception;

	public RequestFuture(Request<T> request) {
		request.setFinishListener(this);
		request.setResponseListener(this);
		request.setErrorListener(this);
	}

	@Override
	public final void onResponse(T response) {
		result = response;
	}

	@Override
	public final void onError(Exception e) {
		exception = e;
	}

	@Override
	public final void onFinish() {
		latch.countDown();
	}

	public final T get() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}
}
