/*
 * Public entry point that owns the two blocking queues, one CacheDispatcher thread and five
 * NetworkDispatcher threads. add puts each cacheable request on the cache queue and holds back
 * later requests with the same CacheKey until the first one finishes. finish then releases them
 * into the cache queue, where they can be served from the fresh entry. cancelAll marks matching
 * in-flight requests as canceled, and the dispatchers and delivery skip them.
 */
package com.fenlatra.lite.request2;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class RequestQueue {

	/**
	 * A key present with a null value means one request for that key is in flight and none wait; a
	 * non-null queue holds the duplicates.
	 */
	private final Map<CacheKey, Queue<Request<?>>> waitingRequests = new HashMap<CacheKey, Queue<Request<?>>>();
	private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
	private final BlockingQueue<Request<?>> cacheQueue = new LinkedBlockingQueue<Request<?>>();
	private final BlockingQueue<Request<?>> networkQueue = new LinkedBlockingQueue<Request<?>>();
	private CacheDispatcher cacheDispatcher;
	private final BasicNetwork network;
	private final Cache cache;
	private final ExecutorDelivery delivery;
	private final NetworkDispatcher dispatchers[];

	final class TagFilter implements RequestFilter {
		private long tag;

		public TagFilter(long _tag) {
			tag = _tag;
		}

		@Override
		public final boolean apply(Request<?> request) {
			return request.getTrafficTag() == tag;
		}
	}

	public RequestQueue(Context context, Cache _cache) {
		network = new BasicNetwork(context.getApplicationContext());
		cache = _cache;
		delivery = new ExecutorDelivery();
		// The array only reserves five slots; start fills it with running threads.
		dispatchers = new NetworkDispatcher[5];
	}

	/**
	 * Asks any threads from a previous start to quit before creating new ones on the same queues.
	 */
	public final void start() {
		if (cacheDispatcher != null) {
			cacheDispatcher.quit();
		}
		NetworkDispatcher ai[] = dispatchers;
		int i = ai.length;
		for (int j = 0; j < i; j++) {
			if (ai[j] != null) {
				ai[j].quit();
			}
		}
		cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, cache, delivery);
		cacheDispatcher.startDispatcher();
		for (int k = 0; k < dispatchers.length; k++) {
			dispatchers[k] = new NetworkDispatcher(networkQueue, network, cache, delivery);
			dispatchers[k].startDispatcher();
		}
	}

	public final Request<?> add(Request<?> request) {
		request.setRequestQueue(this);
		synchronized (currentRequests) {
			currentRequests.add(request);
		}
		if (!request.shouldCache())
			networkQueue.add(request);
		else
			synchronized (waitingRequests) {
				CacheKey cacheKey = request.getCacheKey();
				// Example: the first add for key K stores K with null and queues the request; a
				// second add finds K, creates a list and parks there instead of reaching the
				// cache.
				if (waitingRequests.containsKey(cacheKey)) {
					Queue<Request<?>> queue = waitingRequests.get(cacheKey);
					if (queue == null)
						queue = new LinkedList<Request<?>>();
					queue.add(request);
					waitingRequests.put(cacheKey, queue);
				} else {
					waitingRequests.put(cacheKey, null);
					cacheQueue.add(request);
				}
			}
		return request;
	}

	final void finish(Request<?> request) {
		synchronized (currentRequests) {
			currentRequests.remove(request);
		}
		if (request.shouldCache()) {
			synchronized (waitingRequests) {
				CacheKey cacheKey = request.getCacheKey();
				// Removing the key lets the next add for it go straight to the cache queue; the
				// parked duplicates re-enter together and may then hit the entry just stored.
				Queue<Request<?>> waitingQueue = waitingRequests.remove(cacheKey);
				if (waitingQueue != null) {
					cacheQueue.addAll(waitingQueue);
				}
			}
		}
	}

	/**
	 * Only marks requests; each one is dropped and finished when a dispatcher or the delivery next
	 * sees it.
	 */
	public final void cancelAll(long tag) {
		synchronized (currentRequests) {
			RequestFilter filter = new TagFilter(tag);
			Iterator<Request<?>> ireqs = currentRequests.iterator();
			do {
				if (!ireqs.hasNext())
					break;
				Request<?> _r = ireqs.next();
				if (filter.apply(_r))
					_r.cancel();
			} while (true);
		}
	}

	/** Same as {@link #cancelAll(long)}. */
	public final void cancel(long tag) {
		cancelAll(tag);
	}

	/**
	 * Readies the queue for a new load under this tag: requests still running under it are
	 * cancelled, so their late replies cannot mix with the new ones.
	 */
	public final void prepare(long tag) {
		cancelAll(tag);
	}
}
