/*
 * Sends one report request for the given type. It joins the shared device parameters with the
 * store-push parameters, passes them to signedUrl with the current record name and action 13303,
 * and fetches the URL through the cache using the current time.
 */
package com.fenlatra.lite.stat;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

public final class PositionReportTask implements Runnable {
	
	private final int type;
	
	public PositionReportTask(int type) {
		this.type = type;
	}

	@Override
	public final void run() {
		String name = RecordCacheOps.getName();
		String mixed = UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(),
				DeviceInfo.getInstance().getChannel(),
				DeviceInfo.getInstance().getVersionName(),
				DeviceInfo.getInstance().getSourceType());
		
		StringBuilder builder = new StringBuilder();
		// The '&' joins the device block and the type block into the single query string that
		// signedUrl receives.
		builder.append(mixed).append("&");
		builder.append(UrlBuilder.storePushParams(type));
		String url = UrlBuilder.signedUrl(name, 13303, builder.toString());
		BookInfo.ParseResult ptlResp = Fetcher.fetchPtlAction(CacheManager.getCache(), System.currentTimeMillis(), url);
		if(ptlResp != null) {
			if(ptlResp.success){
				
			}else{
				
			}
		}
	}
}
