/*
 * Background loader for the search page's initial list: a history header built from stored
 * keywords, a change-group title, then a ranked list fetched from the server. The header and
 * content lists are kept between loads, so later loads reuse them without querying again.
 * clearHeaderItems makes the history rebuild, and backupContentItems moves the current ranks aside
 * so the next load fetches again but can fall back to them. When a fetch yields nothing and there
 * is no backup, a single tips item is shown instead.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Context;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.net.response.data.RankEntry;
import com.fenlatra.lite.net.response.data.RankResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.ui.list.ItemWrapper;
import com.fenlatra.lite.ui.a.items.HistoryItem;
import com.fenlatra.lite.ui.a.items.SimpleItem;
import com.fenlatra.lite.ui.a.items.TipsItem;
import com.fenlatra.lite.ui.a.items.TitleItem;
import com.fenlatra.lite.widget.ViewUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShopSearchInitAsyncTaskLoader extends AbsShopSearchAsyncTaskLoader{

	/**
	 * Tags this loader's requests so that onLoaderReset can cancel them in the cache.
	 */
	private final long createTime = System.currentTimeMillis();
	/**
	 * Set to true by the first rank fetch, so only that request sends the FALSE value and every
	 * later one sends TRUE.
	 */
	private AtomicBoolean firstLoad = new AtomicBoolean(false);

	public ShopSearchInitAsyncTaskLoader(Context context) {
		super(context);
	}

	public final void clearHeaderItems() {
		if(headerItems != null){
			headerItems = null;
		}
	}
	public final void backupContentItems() {
		if(cachedItems != null){
			cachedItems = null;
		}
		// The previous backup is replaced and contentItems becomes null, so the next
		// loadInBackground fetches ranks again.
		cachedItems = contentItems;
		contentItems = null;
	}
	private List<ItemWrapper> headerItems;
	private List<ItemWrapper> contentItems;
	private List<ItemWrapper> cachedItems;
	@Override
	public Object loadInBackground() {
		List<ItemWrapper> result = new ArrayList<ItemWrapper>();

		// An empty history still stores an empty list, so history is queried again only after
		// clearHeaderItems.
		if(headerItems == null){
			List<ItemWrapper> history = new ArrayList<ItemWrapper>();
			
			ArrayList<String> historys = queryHistory(null);
			if(historys != null && !historys.isEmpty()){
				TitleItem title = buildHistoryItem();
				history.add(new ItemWrapper(title));

				HistoryItem item = new HistoryItem();
				item.setHistory(historys);
				history.add(new ItemWrapper(item));
			}
			headerItems = history;
		}

		if(headerItems != null){
			result.addAll(headerItems);
		}


		TitleItem title = buildChangeGroupItem();
		result.add(new ItemWrapper(title));
		
		if(contentItems==null){
			contentItems = loadRankItems();
		}
		
		// Fallback order is fresh ranks, then the backup, then a tips item; the chosen list is
		// stored, so later loads reuse it without fetching.
		if(contentItems==null||contentItems.isEmpty()){
			if(cachedItems==null||cachedItems.isEmpty()){
				List<ItemWrapper> tipItem = new ArrayList<ItemWrapper>();
				TipsItem item = new TipsItem();
				tipItem.add(new ItemWrapper(item));
				contentItems=tipItem;
			}else{
				contentItems=cachedItems;
			}
		}
		
		if(contentItems!=null&&!contentItems.isEmpty()){
			result.addAll(contentItems);
		}
		
		return result;
	}

	private List<ItemWrapper> loadRankItems(){
		List<ItemWrapper> result = new ArrayList<ItemWrapper>();


		// compareAndSet succeeds only once: the first fetch passes FALSE.getValue() and every
		// later fetch passes TRUE.getValue().
		String params = UrlBuilder.bookParams(firstLoad.compareAndSet(false, true) ? ResponseChecker.FALSE.getValue() : ResponseChecker.TRUE.getValue());
		String url = UrlBuilder.signedUrl(RecordCacheOps.getName(),13104,params);

		ParseResult data = Fetcher.fetchPtlAction(CacheManager.getCache(), createTime,url);
		if(data != null && data.success){
			if(data instanceof RankResult){
				RankResult rank = (RankResult)data;
				if(rank.rankList != null && !rank.rankList.isEmpty()){
					int N = rank.rankList.size();
					for(int i = 0 ; i < N; i++){
						RankEntry entry = rank.rankList.get(i);
						// Entries 0 to 2 get the sort1 to sort3 backgrounds and the rest get the
						// general one; setColor gets the 1-based rank, so index 2 gives sort3 and
						// 3.
						int bgResId = R.drawable.lite_bg_box_general;
						int orderStatus = i + 1;
						if(i == 0){
							bgResId = R.drawable.lite_bg_box_sort1;
						}else if(i == 1){
							bgResId = R.drawable.lite_bg_box_sort2;
						}else if(i == 2){
							bgResId = R.drawable.lite_bg_box_sort3;
						}


						SimpleItem item = new SimpleItem();
						item.setIcon(bgResId);
						item.setColor(orderStatus);

						item.onMessage(entry.title);
						item.onAlert(entry.subtitle);
						String count = String.valueOf(entry.count);
						// The badge text is the count followed by the unit; the count's digit
						// length, for example 3 for 120, is passed along with the orange color.
						item.setBadge(ViewUtilsKt.applyForegroundColor(getContext(),new StringBuilder().append(entry.count).append(entry.unit).toString(),count.length(),R.color.lite_orange));

						item.setData((Object) entry.title);

						result.add(new ItemWrapper(item));
					}
				}
			}
		}

		return result;
	}


	@Override
	protected final void onLoaderStart() {
		super.onLoaderStart();
	}

	@Override
	protected final void onLoaderReset() {
		super.onLoaderReset();
		// Cancels any request still tagged with this loader's createTime.
		CacheManager.getCache().cancel(createTime);
	}

}
