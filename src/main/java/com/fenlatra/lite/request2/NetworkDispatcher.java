/*
 * Each instance is one background thread that takes requests from the shared network queue and
 * performs them through BasicNetwork. It builds a typed Response, stores that response's cache
 * entry when allowed, and posts the result or any exception to the main thread through
 * ExecutorDelivery. RequestQueue runs several of these threads on the same queue. Stopping follows
 * the same flag-then-interrupt order as CacheDispatcher.
 */
package com.fenlatra.lite.request2;

import android.os.Process;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;

// 对应，网络的专有类。被网络执行程序使用，用以执行添加的请求
final class NetworkDispatcher extends Thread {
	private final BlockingQueue<Request<?>> queue;
	private final ExecutorDelivery delivery;
	private final AtomicBoolean quitRequested = new AtomicBoolean(false);
	private final BasicNetwork network;
	private final Cache cache;
	private static final AtomicInteger threadCount = new AtomicInteger(0);

	public NetworkDispatcher(BlockingQueue<Request<?>> _queue, BasicNetwork _network, Cache _cache, ExecutorDelivery _delivery) {
		super("NetworkDispatcher #" + threadCount.getAndIncrement());
		queue = _queue;
		network = _network;
		cache = _cache;
		delivery = _delivery;
	}

	public final void startDispatcher() {
		this.start();
	}

	public final void quit() {
		quitRequested.compareAndSet(false, true);
		interrupt();
	}

	@Override
	public final void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		do {
			Request<?> request = null;
			try {
				request = queue.take();
				NetworkResponse response;
				if (request.isCanceled()) {
					request.finish();
					continue;
				}
				response = network.performRequest(request);
				// A 304 for a request already answered from cache adds nothing new, so the request
				// is just finished and not delivered twice.
				if (response.isNotModified() && request.isDelivered()) {
					request.finish();
					continue;
				}
				
				Response<?> response2 = request.buildResponse(response);
				// buildResponse leaves the entry null when the server forbids caching under
				// DEFAULT priority, so nothing is stored then.
				if (request.shouldCache() && response2.getCacheEntry() != null) {
					cache.put(request.getCacheKey(), response2.getCacheEntry());
				}
				this.delivery.postResponse(request, response2);
			} catch (InterruptedException interruptedexception) {
				// An interrupt without a quit request falls through and the loop takes the next
				// request.
				if (quitRequested.get())
					return;
			} catch (ClientProtocolException clientprotocolexception) {
				this.delivery.postError(request, (Exception) clientprotocolexception);
			} catch (IOException ioexception) {
				this.delivery.postError(request, (Exception) ioexception);
			} catch (Exception exception) {
				// Any other failure, including one thrown by parseNetworkResponse, goes to the
				// request's error listener instead of ending the thread.
				this.delivery.postError(request, exception);
			}
		} while (true);
	}
}
