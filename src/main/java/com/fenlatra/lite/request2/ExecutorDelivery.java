/*
 * Hands results from the dispatcher threads to the Android main thread: each post wraps the
 * request and Response in a DeliveryRunnable and posts it to a Handler on the main Looper. On the
 * main thread the runnable drops canceled requests and calls the response or error listener. It
 * then finishes the request unless the response is intermediate, and runs any extra callback last.
 */
package com.fenlatra.lite.request2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

// 对应网络的专有类。将响应派送到主线程
final class ExecutorDelivery {

	private final Executor executor;

	public ExecutorDelivery() {
		executor = new MainThreadExecutor();
	}

	public final void postResponse(Request<?> request, Response<?> response) {
		postResponseWithCallback(request, response, null);
	}

	public final void postResponseWithCallback(Request<?> request, Response<?> response, Runnable runnable) {
		// Marking delivered before posting lets NetworkDispatcher skip a later 304 for a request
		// already answered from cache.
		request.markDelivered();
		DeliveryRunnable deliveryRunnable = new DeliveryRunnable(request, response, runnable);
		executor.execute(deliveryRunnable);
	}

	public final void postError(Request<?> request, Exception error) {
		Response<?> response = Response.error(error);
		DeliveryRunnable deliveryRunnable = new DeliveryRunnable(request, response, null);
		executor.execute(deliveryRunnable);
	}

	final class DeliveryRunnable<T> implements Runnable {
		private final Request<T> request;
		private final Response<T> response;
		private final Runnable runnable;

		public DeliveryRunnable(Request<T> request2, Response<T> response2, Runnable _runnable) {
			request = request2;
			response = response2;
			runnable = _runnable;
		}

		@Override
		public final void run() {
			// A canceled request is finished without calling listeners, and the callback is
			// skipped too, so a canceled soft-expired request is not requeued.
			if (request.isCanceled())
				request.finish();
			else {
				if (response.isSuccess()) {
					request.deliverResponse(response.getResult());
				} else {
					request.deliverError(response.getError());
				}
				// An intermediate response leaves the request open so the refetch queued by the
				// callback can deliver again and finish it.
				if (response.isIntermediate()) {
					final Request<T> temp = request;
				} else {
					request.finish();
				}
				if (runnable != null) {
					runnable.run();
				}
			}
		}
	}

	// 通过MainLooper的Handler,借助Looper线程来运行runnable
	final class MainThreadExecutor implements Executor {

		private final Handler handler;

		public MainThreadExecutor() {
			handler = new Handler(Looper.getMainLooper());
		}

		@Override
		public final void execute(Runnable command) {
			handler.post(command);
		}
	}
}
