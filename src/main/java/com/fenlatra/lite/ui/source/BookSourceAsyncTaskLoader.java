/*
 * Fetches the source list for one chapter in the background and turns it into display rows.
 * loadInBackground signs a request URL from the book, site, chapter name and mixed chapter id,
 * then fetches it through the shared cache under the startTime key. For a SourceListResult it
 * emits rows in a fixed order: a title row, then the current-source label and row, then a count
 * label followed by the listed sources. releaseResources cancels the cache request under that same
 * startTime key.
 */
package com.fenlatra.lite.ui.source;

import android.content.Context;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.net.response.protocol.SourceEntry;
import com.fenlatra.lite.net.response.protocol.SourceListResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.ui.source.item.BookTitleItem;
import com.fenlatra.lite.ui.source.item.ChapterItem;
import com.fenlatra.lite.ui.source.item.CurrentChapterItem;
import com.fenlatra.lite.ui.source.item.LabelItem;

import java.util.ArrayList;
import java.util.List;

public class BookSourceAsyncTaskLoader extends SuperAsyncTaskLoader {
	private String bookId;
	private String siteId;
	private String chapterName;
	private int mixedChapterId;

	public BookSourceAsyncTaskLoader(Context context, String bookId, String siteId, String chapterName,int mixedChapterId) {
		super(context);
		this.bookId = bookId;
		this.siteId = siteId;
		this.chapterName = chapterName;
		this.mixedChapterId = mixedChapterId;
	}

	@Override
	public Object loadInBackground() {
		// Stays false unless the reply parsed successfully as a SourceListResult. A failed or
		// different result still returns a non-null, empty row list.
		boolean successLoad = false;
		
		List<SourceRow> rows = new ArrayList<SourceRow>();
		ParseResult parseResult = null;
		
		String url = UrlBuilder.signedUrl(RecordCacheOps.getName(), 13004,
				UrlBuilder.chapterMixedParams(bookId, siteId, chapterName, mixedChapterId));
		
		parseResult = Fetcher.fetchPtlAction(CacheManager.getCache(), startTime, url);
		
		if(parseResult != null && parseResult.success ){
			if(parseResult instanceof SourceListResult){
				successLoad = true;
				final SourceListResult sources = (SourceListResult) parseResult;
				
				// 添加标题行
				BookTitleItem BookTitleItem = new BookTitleItem();
				BookTitleItem.setBookName(chapterName);
				rows.add(new SourceRow(BookTitleItem));
				// 添加当前源标题行 (a reply may name no current source: then neither row)
				if (sources.current != null) {
				LabelItem currentItem = createTitleRow(getContext().getString(R.string.lite_source_current));
				rows.add(new SourceRow(currentItem));
				// 添加当前源
				CurrentChapterItem ci = new CurrentChapterItem(toSourceItem(sources.current));
				rows.add(new SourceRow(ci));
				}
				// 添加可读源标题
				int size = sources.entries != null ? sources.entries.size() : 0;
				if (size > 0) {
					LabelItem canReadItem = createTitleRow(getContext().getString(R.string.lite_source_count_format, size));
					rows.add(new SourceRow(canReadItem));
					// 添加可读源
					for (int i = 0; i < size; i++) {
						SourceEntry se = sources.entries.get(i);
						if (se.kind == 0) {
							rows.add(new SourceRow(toSourceItem(se)));
						}
					}
					// 再添加 kind 为 1 的源
					for (int i = 0; i < size; i++) {
						SourceEntry se = sources.entries.get(i);
						if (se.kind == 1) {
							rows.add(new SourceRow(toSourceItem(se)));
						}
					}
				}
				
			}
		}
		
		return new SourceLoadResult(successLoad, rows);
	}

	/**
	 * Copies the entry's display fields into a ChapterItem and keeps the entry itself as content,
	 * which ItemClickListener reads back when a row is tapped.
	 */
	private static ChapterItem toSourceItem(SourceEntry source) {
		ChapterItem _result = new ChapterItem();
		_result.setValue(source);
		_result.setSiteName(source.siteName);
		_result.setChapterName(source.chapterName);
		_result.setStatus(source.status);
		_result.setUpdateTime(source.updateTime);
		_result.setLastChapter(source.lastChapter);
		_result.setCoverUrl(source.coverUrl);
		_result.setCount(source.count);
		return _result;
	}
	private static LabelItem createTitleRow(String title) {
		LabelItem result = new LabelItem();
		result.setText(title);
		return result;
	}

	/**
	 * Set when the loader is constructed. It keys the fetch in loadInBackground, and the cancel in
	 * releaseResources uses the same key.
	 */
	private final long startTime = System.currentTimeMillis();
	@Override
	protected final void releaseResources() {
		CacheManager.getCache().cancel(startTime);
	}

	@Override
	protected final void prepareResources() {

	}
}
