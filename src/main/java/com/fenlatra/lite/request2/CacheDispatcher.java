/*
 * Runs one background thread that takes requests off the cache queue, looks each up in the Cache
 * and either answers it from cache on the main thread through ExecutorDelivery or forwards it to
 * the network queue that NetworkDispatcher threads read. The cache is initialized on this thread
 * before the first take. quit sets a flag and interrupts; the loop stops only on an interrupt seen
 * after that flag is set.
 */
package com.fenlatra.lite.request2;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// 对应，缓存的专有类，该类一次只开一个线程不停地请求
final class CacheDispatcher extends Thread {
	private final BlockingQueue<Request<?>> cacheQueue;
	final BlockingQueue<Request<?>> networkQueue;
	/**
	 * Shared by all instances to number thread names, so the first one is named CacheDispatcher
	 * #0.
	 */
	private static final AtomicInteger threadCount = new AtomicInteger(0);
	private final Cache cache;
	private final ExecutorDelivery delivery;
	private final AtomicBoolean quitRequested = new AtomicBoolean(false);

	public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue, Cache cache, ExecutorDelivery delivery) {
		super("CacheDispatcher #" + threadCount.getAndIncrement());
		this.cacheQueue = cacheQueue;
		this.networkQueue = networkQueue;
		this.cache = cache;
		this.delivery = delivery;
	}
	
	public final void startDispatcher() {
		start();
	}

	public final void quit() {
		// The flag must be set before interrupting, since run checks it only when take is
		// interrupted.
		quitRequested.compareAndSet(false, true);
		interrupt();
	}

	@Override
	public final void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		cache.initialize();
		while (true) {
			try {
				final Request<?> request = cacheQueue.take();

				if (request.isCanceled()) {
					request.finish();
					continue;
				}

				CacheEntry cacheEntry = cache.get(request.getCacheKey());

				// Requests flagged cacheable never get a cache hit here: they always go to the
				// network, carrying the entry only if it is usable.
				if (request.isCacheable()) {
					if (cacheEntry == null || cacheEntry.isUnusable()) {
						cacheEntry = null;
					}
					request.setCacheEntry(cacheEntry);
					networkQueue.put(request);
					continue;
				} else {
					if (cacheEntry == null) {
						request.setCacheEntry(null);
						networkQueue.put(request);
						continue;
					}
					
					// An entry without key or metadata is dropped and the request fetched fresh.
					if (cacheEntry.isUnusable()) {
						request.setCacheEntry(null);
						networkQueue.put(request);
						continue;
					}
					
					// An expired entry still travels with the request so BasicNetwork can send
					// conditional headers and reuse its body on a 304.
					if (cacheEntry.isExpired()) {
						request.setCacheEntry(cacheEntry);
						networkQueue.put(request);
						continue;
					}
					
					request.setCacheEntry(cacheEntry);
					Response<?> response = request.buildResponse(new NetworkResponse(cacheEntry.getHeaders(), cacheEntry.getData()));
					if (!cacheEntry.isRefreshNeeded()) {
						delivery.postResponse(request, response);
						continue;
					}
					
					// A soft-expired entry is delivered at once but marked intermediate so the
					// request stays open; the callback then puts it on the network queue for a
					// fresh copy.
					response.markIntermediate();
					delivery.postResponseWithCallback(request, response, new CacheRequeueTask(this, request));
					continue;
				}
			} catch (InterruptedException e) {
				// We may have been interrupted because it was time to quit.
				if (quitRequested.get()) {
					return;
				}
				// An interrupt without a quit request is ignored and the loop resumes.
				continue;
			}
		}
	}
}
