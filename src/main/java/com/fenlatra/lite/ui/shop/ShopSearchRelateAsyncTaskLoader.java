/*
 * Builds the suggestion list shown while typing: history keywords that match come first, then
 * related entries from the server, and an exact book match is put at the very top. The keyword
 * must be set with formatFollowText before loading. The list returned is empty when no history
 * matches and the fetch fails.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Context;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.net.response.data.RelateEntry;
import com.fenlatra.lite.net.response.data.RelateResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.ui.list.ItemWrapper;
import com.fenlatra.lite.ui.a.items.DetailItem;
import com.fenlatra.lite.ui.a.items.RelateItem;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchRelateAsyncTaskLoader extends AbsShopSearchAsyncTaskLoader{

	private final long createTime = System.currentTimeMillis();


	public ShopSearchRelateAsyncTaskLoader(Context context) {
		super(context);
	}
	private String keyword;
	public final void formatFollowText(String txt){
		keyword = txt;
	}

	@Override
	public Object loadInBackground() {
		List<ItemWrapper> followItems = new ArrayList<ItemWrapper>();

		String text = keyword;
		// History is added before the fetch, so with an exact match the final order is exact book,
		// history rows, related rows.
		addHistoryItems(text,followItems);
		addRelateItems(text, followItems);

		return followItems;
	}

	private void addHistoryItems(String text,List<ItemWrapper> followItems){
		ArrayList<String> historyByKeyword = queryHistory(text);
		if(historyByKeyword != null && !historyByKeyword.isEmpty()){
			for(String history : historyByKeyword){
				// History rows use the history icon, split 01 and light blue with no data; related
				// rows below use the all-list icon, split 02, black and the entry's data.
				RelateItem item = buildTipItem(R.drawable.lite_icon_search_history_list, R.drawable.lite_vertical_split_01, R.color.lite_blue_light, history, null);
				followItems.add(new ItemWrapper(item));
			}
		}
	}

	private void addRelateItems(String text,List<ItemWrapper> followItems){
		String params = UrlBuilder.searchParams(text);
		String url = UrlBuilder.signedUrl(RecordCacheOps.getName(),13102,params);
		ParseResult data = Fetcher.fetchPtlAction(CacheManager.getCache(), createTime,url);
		if(data != null && data.success){
			if(data instanceof RelateResult){
				RelateResult relateResult = (RelateResult)data;
				if(relateResult.exactBook != null){
					DetailItem exactly = buildBookItem(0, relateResult.exactBook);
					//添加精确搜索到顶部
					followItems.add(0,new ItemWrapper(exactly));
				}
				if(relateResult.relateList != null){
					for(RelateEntry entry : relateResult.relateList){
						RelateItem item = buildTipItem(R.drawable.lite_icon_search_all_list, R.drawable.lite_vertical_split_02, R.color.lite_black, entry.text,entry.data);
						followItems.add(new ItemWrapper(item));
					}
				}
			}
		}
	}

	@Override
	protected final void onLoaderStart() {
		super.onLoaderStart();
	}

	@Override
	protected final void onLoaderReset() {
		super.onLoaderReset();
		// Cancels the relate request still tagged with createTime.
		CacheManager.getCache().cancel(createTime);
	}

}
