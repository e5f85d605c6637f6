/*
 * Reports a book action for a key. With a non-empty key it joins the shared device parameters and
 * the book-action parameters, passes them to signedUrl with the current record name and 13303, and
 * fetches the URL through the cache.
 */
package com.fenlatra.lite.stat;

import android.text.TextUtils;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

public final class ProgressReportTask implements Runnable {

	private final long time;
	private final String key;
	private final boolean flag;
	
	public ProgressReportTask(long time, String key, boolean flag) {
		this.time = time;
		this.key = key;
		this.flag = flag;
	}
	
	@Override
	public final void run() {
		// A null or empty key sends nothing.
		if(!TextUtils.isEmpty(key)) {
			String name = RecordCacheOps.getName();
			String mixed = UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(),
					DeviceInfo.getInstance().getChannel(),
					DeviceInfo.getInstance().getVersionName(),
					DeviceInfo.getInstance().getSourceType());
			
			StringBuilder builder = new StringBuilder();
			builder.append(mixed).append("&");
			// The flag goes out inverted as text: true becomes "0" and false becomes "1".
			builder.append(UrlBuilder.bookActionParams(key, flag ? "0" : "1"));
			String url = UrlBuilder.signedUrl(name, 13303, builder.toString());
			// This fetch gets the time stored at construction, where the other report tasks pass
			// the current clock.
			BookInfo.ParseResult ptlResp = Fetcher.fetchPtlAction(CacheManager.getCache(), time, url);
			if(ptlResp != null) {
				if(ptlResp.success){
					
				}else{
					
				}
			}
		}
	}
}
