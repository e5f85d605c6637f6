/*
 * Loads site images for a Callback through three levels: a soft-reference memory cache, a file
 * under images/ named by a hash of the URL, and an HTTP download into that file. load serves
 * memory hits at once. On a miss it may decode the disk file synchronously into memory, then
 * queues a task that checks memory again, decodes or downloads, caches a usable result and posts
 * it through deliverResult to the main thread. Failed decodes deliver nothing. cancel shuts both
 * executors and recycles cached bitmaps.
 */
package com.fenlatra.lite.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nd.android.pandareaderlib.util.HashUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 站点图片加载器
 *
 */
public final class SiteImageLoader extends DrawableLoader {
	
	// 对网络的加载任务的单线程执行者
	private TaskExecutor remoteExecutor = new SiteImageTaskExecutor();

	// 对本地的加载任务的单线程执行者
	private TaskExecutor localExecutor = new SiteImageTaskExecutor();
	
	// 内存缓存着已解码的图片
	private volatile Map<String, Reference<BitmapDrawable>> memoryCache = new ConcurrentHashMap<String, Reference<BitmapDrawable>>();

	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 */
	public SiteImageLoader(Context context) {
		super(context);
	}
	
	// 加载图片, 可能是网络的，也可能是本地的
	@Override
	public final void load(String url, Callback callback) {
		BitmapDrawable drawable = getCached(url);
		// Validity is judged by the bitmap, so a cache entry whose bitmap was recycled or never
		// decoded counts as a miss.
		Bitmap bitmap = DrawableUtils.getBitmap(drawable);
		if (DrawableUtils.isInvalid(bitmap)) {
			if (isCachedLocally(url)) {
				// This decode runs on the caller's thread. The drawable is cached but not
				// delivered here, so the task queued below finds it in memory and delivers it; if
				// decodeFile returns null, the entry holds no bitmap and the task decodes again.
				drawable = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeFile(localPath(url)));
				putMemory(url, drawable);
			}
			if (URLUtil.isNetworkUrl(url)) {
				if (remoteExecutor != null) {
					remoteExecutor.execute(new NetworkImageTask(url, callback));
				}
			} else {
				// Empty URLs go to remoteExecutor; a non-network URL goes to localExecutor only
				// when its disk file exists.
				TaskExecutor executor = (TextUtils.isEmpty(url) ? false : isCachedLocally(url)) ? localExecutor
						: remoteExecutor;
				if (executor != null) {
					executor.execute(new LocalImageTask(url, callback));
				}
			}
		} else {
			callback.onLoaded(url, false, drawable);
		}
	}

	/**
	 * Null and empty URLs all share one fixed key and so one cache slot.
	 */
	private static String normalizeKey(String url) {
		if (TextUtils.isEmpty(url)) {
			return "uri is null.";
		}
		return url;
	}

	private BitmapDrawable getCached(String url) {
		if (memoryCache != null) {
			String key = normalizeKey(url);
			Reference<BitmapDrawable> reference = memoryCache.get(key);
			if (reference != null) {
				return reference.get();
			}
		}
		return null;
	}
	
	private void putMemory(String url, BitmapDrawable drawable) {
		if (memoryCache != null) {
			String key = normalizeKey(url);
			memoryCache.put(key, new SoftReference<BitmapDrawable>(drawable));
		}
	}
	
	/**
	 * Executors are shut down and nulled first, so running tasks then find memoryCache null and
	 * putMemory does nothing; super.cancel drops results still queued for the main thread.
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
						DrawableUtils.recycle(ref.get());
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
	 * 加载图片任务
	 */
	abstract class ImageLoadTask implements Runnable {

		private String url;
		
		private Callback callback;
		
		public ImageLoadTask(String url, Callback callback) {
			this.url = url;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			
			BitmapDrawable drawable = getCached(url);
			Bitmap bitmap = DrawableUtils.getBitmap(drawable);
			if (DrawableUtils.isInvalid(bitmap)) {
				drawable = decode(url);
				bitmap = DrawableUtils.getBitmap(drawable);
				if (DrawableUtils.isInvalid(bitmap)) {
					// On failure nothing is posted, so the callback is never called for this load.
					return;
				}
				putMemory(url, drawable);
			}
			
			deliverResult(url, false, drawable, callback);
		}
		
		protected abstract BitmapDrawable decode(String url);

	}
	
	final class NetworkImageTask extends ImageLoadTask {
		public NetworkImageTask(String url, Callback callback) {
			super(url, callback);
		}

		@Override
		protected final BitmapDrawable decode(String url) {
			if (!TextUtils.isEmpty(url)) {
				String path = localPath(url);
				if (!TextUtils.isEmpty(path)) {
					// 先下载到临时文件，结束后改名为正式文件
					File file = null;
					OutputStream out = null;
					boolean complete = false;
					try {
						file = new File(new StringBuilder(path).append(".tmp")
								.toString());
						// mkdir creates only the last directory of the path, so the directories
						// above it must already exist.
						file.getParentFile().mkdir();
						// An existing .tmp file is left from a download that did not complete: it is
						// deleted in finally, so the next attempt downloads again.
						if (!file.exists()) {
							file.createNewFile();
							out = new FileOutputStream(file);
							HttpURLConnection conn = (HttpURLConnection) new URL(url)
									.openConnection();
							InputStream stream = conn.getInputStream();
							int count;
							byte[] buffer = new byte[4096];
							// read returns -1 at end of stream, which ends the loop; any exception
							// skips setting complete, so the finally block deletes the partial
							// file.
							while ((count = stream.read(buffer)) >= 0) {
								out.write(buffer, 0, count);
							}
							out.flush();
							complete = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (file != null && file.exists()) {
							if (complete) {
								// Renaming only after a full copy means the final path receives
								// only finished downloads, which matters because isCachedLocally
								// checks existence alone.
								file.renameTo(new File(path));
							} else {
								file.delete();
							}
						}
					}
					
					// Checked even when this task downloaded nothing, so a file finished by an
					// earlier download is still decoded.
					if (isCachedLocally(url)) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (!DrawableUtils.isInvalid(bitmap)) {
							return new BitmapDrawable(getContext().getResources(), bitmap);
						}
					}
					
				}

			}
			
			return null;
		}
	}

	final class LocalImageTask extends ImageLoadTask {

		public LocalImageTask(String url, Callback callback) {
			super(url, callback);
		}

		@Override
		protected final BitmapDrawable decode(String url) {
			if (!TextUtils.isEmpty(url)) {
				if (isCachedLocally(url)) {
					return new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeFile(localPath(url)));
				}
				
			}
			return null;
		}
	}
	
	/**
	 * The file name comes from hashing the URL, so load and both tasks locate a URL's file the
	 * same way.
	 */
	private static String localPath(String url) {
		return FileResolver.resolvePath("images/" + HashUtils.hash(url));
	}
	
	/**
	 * Only existence is checked, not whether the file decodes.
	 */
	private static boolean isCachedLocally(String url) {
		File file = new File(localPath(url));
		return file.exists();
	}
}
