/*
 * Runs after a soft-expired cached response is delivered and puts the same request on the
 * dispatcher's network queue so it is refetched; an interrupt while waiting drops the requeue.
 */
package com.fenlatra.lite.request2;

// 对应，缓存的专有类，将请求重新放入网络队列
final class CacheRequeueTask implements Runnable {
	
	final CacheDispatcher dispatcher;
	private final Request<?> request;

	CacheRequeueTask(CacheDispatcher dispatcher, Request<?> request) {
		this.dispatcher = dispatcher;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
			dispatcher.networkQueue.put(request);
		} catch (InterruptedException e) {
		}
	}
}
