/*
 * Loads book cover drawables for a Callback, checking a soft-reference memory cache first and
 * otherwise running a decode task on one of two single-thread executors. load picks the executor:
 * network URLs and local URLs that CoverCache lacks go to remoteExecutor, and covers CoverCache
 * already holds go to localExecutor. Each task checks memory again, decodes through Fetcher or
 * CoverCache, caches a success and posts the result through deliverResult, so the callback runs on
 * the main looper. A failed decode delivers the default cover flagged as placeholder. cancel shuts
 * both executors and recycles cached bitmaps, after which load schedules nothing.
 */
package com.fenlatra.lite.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.baidu.shucheng91.bookshelf.CoverCache;
import com.baidu.shucheng91.common.BitmapUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 书籍封面加载器，只可以加载书籍封面
 *
 */
public final class BookCoverLoader extends DrawableLoader {
	
	// 构造方法时的时间
	private final long createdAt = System.currentTimeMillis();
	
	// 对网络的加载任务的单线程执行者
	private TaskExecutor remoteExecutor = new BookCoverTaskExecutor();

	// 对本地的加载任务的单线程执行者
	private TaskExecutor localExecutor = new BookCoverTaskExecutor();
	
	// 内存缓存着已解码的图片
	private volatile Map<String, Reference<BitmapDrawable>> memoryCache = new ConcurrentHashMap<String, Reference<BitmapDrawable>>();

	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 */
	public BookCoverLoader(Context context) {
		super(context);
	}
	
	// 加载图片, 可能是网络的，也可能是本地的
	@Override
	public final void load(String url, Callback callback) {
		
		// A hit calls the callback at once on the calling thread with placeholder false; only
		// misses reach an executor.
		BitmapDrawable drawable = getCached(url);
		if (BitmapUtils.isInvalid(drawable)) {
			if (URLUtil.isNetworkUrl(url)) {
				if (remoteExecutor != null) {
					remoteExecutor.execute(new NetworkCoverTask(url, callback));
				}
			} else {
				// A null or empty URL counts as not cached and is sent to remoteExecutor, as is
				// any local URL that CoverCache lacks.
				final boolean cached = !TextUtils.isEmpty(url) && CoverCache.getInstance().isCached(url);
				TaskExecutor executor = cached ? localExecutor : remoteExecutor;
				if (executor != null) {
					executor.execute(new LocalCoverTask(url, callback));
				}
			}
		} else {
			callback.onLoaded(url, false, drawable);
		}
	}

	/**
	 * Null and empty URLs all share one fixed key, so they map to a single cache slot.
	 */
	private static String normalizeKey(String url) {
		if (TextUtils.isEmpty(url)) {
			return "uri is null.";
		}
		return url;
	}

	private BitmapDrawable getCached(String url) {
		Map<String, Reference<BitmapDrawable>> cache = memoryCache;
		if (cache != null) {
			String key = normalizeKey(url);
			Reference<BitmapDrawable> reference = cache.get(key);
			if (reference != null) {
				return reference.get();
			}
		}
		return null;
	}
	
	/**
	 * Executors are shut down and nulled before the cache is cleared, so tasks already running see
	 * a null memoryCache and skip caching; super.cancel then drops results still waiting in the
	 * main-thread queue.
	 */
	@Override
	public final void cancel() {
		// 移除任务的执行者
		if (remoteExecutor != null) {
			remoteExecutor.shutdown();
			remoteExecutor = null;
		}
		if (localExecutor != null) {
			localExecutor.shutdown();
			localExecutor = null;
		}
		
		// 清理内存缓存区
		if (memoryCache != null) {
			
			for (Map.Entry<String, Reference<BitmapDrawable>> entry : memoryCache.entrySet()) {
				
				if (entry != null) {
					Reference<BitmapDrawable> ref = entry.getValue();
					if (ref != null) {
						BitmapUtils.recycle(ref.get());
						ref.clear();
					}
				}
			}
			
			memoryCache.clear();
			memoryCache = null;
		}
		super.cancel();
	}
	
	/**
	 * 加载封面任务
	 */
	abstract class CoverLoadTask implements Runnable {

		private Callback callback;
		
		private String url;
		
		public CoverLoadTask(String url, Callback callback) {
			this.url = url;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			
			// Checked again because an earlier task for the same URL may have filled the cache
			// after load saw a miss.
			BitmapDrawable drawable = getCached(url);
			if (BitmapUtils.isInvalid(drawable)) {
				drawable = decode(url);
				if (BitmapUtils.isInvalid(drawable)) {
					// The default cover is delivered but never cached, so the next load of this
					// URL tries to decode again.
					deliver(true, getContext().getResources().getDrawable(R.drawable.lite_default_book_cover));
					return;
				} else {
					Map<String, Reference<BitmapDrawable>> cache = memoryCache;
					if (cache != null) {
						String key = normalizeKey(url);
						// A SoftReference lets the garbage collector reclaim the cover under
						// memory pressure; getCached then returns null and the URL is decoded
						// again.
						cache.put(key, new SoftReference<BitmapDrawable>(drawable));
					}
				}
			}
			
			deliver(false, drawable);
		}
		
		protected abstract BitmapDrawable decode(String url);

		private void deliver(boolean placeholder, Drawable drawable) {
			deliverResult(url, placeholder, drawable, callback);
		}
	}
	
	final class NetworkCoverTask extends CoverLoadTask {
		public NetworkCoverTask(String url, Callback callback) {
			super(url, callback);
		}

		@Override
		protected final BitmapDrawable decode(String url) {
			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = Fetcher.fetchBitmap(CacheManager.getCache(),
						createdAt, url);
				if (!BitmapUtils.isInvalid(bitmap)) {
					return new BitmapDrawable(getContext().getResources(),
							bitmap);
				}

			}
			return null;
		}
	}

	final class LocalCoverTask extends CoverLoadTask {

		public LocalCoverTask(String url, Callback callback) {
			super(url, callback);
		}

		@Override
		protected final BitmapDrawable decode(String url) {
			if (!TextUtils.isEmpty(url)) {
				// A cover not yet in CoverCache is first saved there; if saving fails the task
				// returns null and run delivers the placeholder.
				if (CoverCache.getInstance().isCached(url) || CoverCache.getInstance().saveBitmap(url)) {
					String key = CacheKeyUtils.toKey(url);
					Bitmap bitmap = CoverCache.getInstance().loadBitmap(key);
					return new BitmapDrawable(getContext().getResources(),
							bitmap);
				}
			}
			return null;
		}
	}
}
