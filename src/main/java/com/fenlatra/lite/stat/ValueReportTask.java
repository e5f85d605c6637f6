/*
 * Reports a value with its time. A non-empty value is joined with the shared device parameters
 * into count parameters, passed to signedUrl with the current record name and 13303, and fetched
 * through the cache.
 */
package com.fenlatra.lite.stat;

import android.text.TextUtils;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

public final class ValueReportTask implements Runnable {

	private final String value;
	private final long time;
	private final boolean flag;
	
	public ValueReportTask(String value, long time, boolean flag) {
		this.value = value;
		this.time = time;
		this.flag = flag;
	}
	
	@Override
	public final void run() {
		// A null or empty value sends nothing.
		if(!TextUtils.isEmpty(value)) {
			String name = RecordCacheOps.getName();
			String mixed = UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(),
					DeviceInfo.getInstance().getChannel(),
					DeviceInfo.getInstance().getVersionName(),
					DeviceInfo.getInstance().getSourceType());
			
			StringBuilder builder = new StringBuilder();
			builder.append(mixed).append("&");
			// The time goes into the count parameters themselves, and the flag maps true to "0"
			// and false to "1".
			builder.append(UrlBuilder.chapterCountParams(value, time, flag ? "0" : "1"));
			String url = UrlBuilder.signedUrl(name, 13303, builder.toString());
			// The fetch uses the current clock, so the constructor time appears only inside the
			// query.
			BookInfo.ParseResult ptlResp = Fetcher.fetchPtlAction(CacheManager.getCache(), System.currentTimeMillis(), url);
			if(ptlResp != null) {
				if(ptlResp.success){
					
				}else{
					
				}
			}
		}
	}
}
