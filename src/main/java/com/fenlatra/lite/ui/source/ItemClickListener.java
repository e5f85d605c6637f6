/*
 * Handles taps on source rows, and only DEFAULT rows whose content is a SourceEntry react.
 * ChapterItem kinds 1 and 3 open ShopDetailActivity with request code 1000, and BookSourceActivity
 * answers a RESULT_OK from it by finishing. Other rows either open BdlContentActivity and finish,
 * or switch the book's site in place.
 */
package com.fenlatra.lite.ui.source;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.melmemex.shucheng.bookread.chaptercache.BdlContentActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.fenlatra.lite.net.response.protocol.SourceEntry;
import com.fenlatra.lite.storage.WriteMode;
import com.fenlatra.lite.c.helper.SettingsHelper;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.ui.source.item.ChapterItem;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final BookSourceActivity activity;

	ItemClickListener(BookSourceActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		if (adapter != null && adapter instanceof ListAdapter) {
			ListAdapter la = (ListAdapter) adapter;
			Object item = la.getItem(position);
			if (item != null && item instanceof SourceRow) {
				SourceItem obj = ((SourceRow)item).getItem();
				ItemType type = obj.getItemType();
				// Rows of other types, such as the current source or labels, are ignored. The cast
				// below relies on DEFAULT rows being ChapterItem instances.
				if (type == ItemType.DEFAULT) {
					ChapterItem source = (ChapterItem) obj;
					Object value = obj.getContent();
					if (value != null && value instanceof SourceEntry) {
						
						SourceEntry se = (SourceEntry) value;
						
						if(source.getKind() ==1){
							Intent intent = new Intent(activity,
									ShopDetailActivity.class);
							intent.putExtra("url", se.url);
							intent.putExtra("showSearch", false);
							activity
									.startActivityForResult(intent, 1000);
						}else if ( source.getKind() == 3){
							Intent intent = new Intent(activity,
									ShopDetailActivity.class);
							intent.putExtra("url", se.url);
							intent.putExtra("showSearch", false);
							activity
									.startActivityForResult(intent, 1000);
						}else{
							String bookId = String.valueOf(se.bookId);
							String siteId = String.valueOf(se.siteId);
							String originSiteId = activity.getSiteId();
							// This test reads the entry's own kind field, not the ChapterItem
							// getKind checked above.
							if (se.kind == 1) {
								Intent intent = new Intent(
										activity,
										BdlContentActivity.class);
								intent.putExtra("hide_bookmark_tab", true);
								intent.putExtra("markFromBDLChapter", true);
								intent.putExtra( "markBookName",
										activity.getBookName());
								intent.putExtra(
										"chapterIndex",
										activity.getChapterIndex());
								intent.putExtra("markSiteId", siteId);
								intent.putExtra( "markBookId", bookId);
								intent.putExtra("markSiteName",
												se.siteName);
								intent.putExtra( BdlContentActivity.replaceCatalogKey,true);
								activity.startActivity(intent);
								// Finishing here removes this screen from the back stack once the
								// content screen has started.
								activity.finish();
							} else {
								// Picking the site already in use does nothing. A different site,
								// or a missing id on either side, stores the choice for the book
								// and reopens the chapter at the same index with
								// WriteMode.REPLACE.
								if(TextUtils.isEmpty(siteId) || TextUtils.isEmpty(originSiteId) || !siteId.equals(originSiteId)){
									SettingsHelper.putSetting(bookId, siteId);
									BookCacheHelper.openChapterAsync(activity, activity.getBookName(),bookId, siteId, activity.getChapterIndex(), WriteMode.REPLACE, true);
								}
							}
						}
					}
				}
			}
		}
	}
}
