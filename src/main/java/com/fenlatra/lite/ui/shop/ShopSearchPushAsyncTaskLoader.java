/*
 * Background loader that sends a search-push request for the keyword and page index set
 * beforehand, and returns the parsed result as it is, which may be null. Callers must call
 * formatFollowText and setPageIndex before starting it, because loadInBackground reads both
 * fields. A successful ModifyStatusResult has its status and message written to the error log.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Context;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.net.response.data.ModifyStatusResult;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;

public class ShopSearchPushAsyncTaskLoader extends AbsShopSearchAsyncTaskLoader{

	/**
	 * Tags the request so that onLoaderReset can cancel it.
	 */
	private final long createTime = System.currentTimeMillis();


	public ShopSearchPushAsyncTaskLoader(Context context) {
		super(context);
	}
	private String keyword;
	/**
	 * Stays 0 until setPageIndex is called.
	 */
	private int pageIndex;
	public final void formatFollowText(String txt){
		keyword = txt;
	}
	
	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}


	@Override
	public Object loadInBackground() {
		String params = UrlBuilder.searchPushParams(keyword, pageIndex);
		String url = UrlBuilder.signedUrl(RecordCacheOps.getName(),10107,params);
		ParseResult data = Fetcher.fetchPtlAction(CacheManager.getCache(), createTime,url);
		if(data != null && data.success){
			if(data instanceof ModifyStatusResult){
				ModifyStatusResult statusResult = (ModifyStatusResult)data;
				ErrorLogger.e("ptlData -- ModifyStatus: " + statusResult.modifyStatus + "; Message: " + statusResult.message + ".");
			}
		}
		return data;
	}
	
	

	@Override
	protected final void onLoaderStart() {
		super.onLoaderStart();
	}

	@Override
	protected final void onLoaderReset() {
		super.onLoaderReset();
		CacheManager.getCache().cancel(createTime);
	}

}
