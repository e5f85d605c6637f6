/*
 * Fills one source row from a ChapterItem and keeps a ViewHolder as the view's tag for later
 * binds. The info line joins the latest chapter and the update time. The cover is reset to the
 * default drawable, and the image URL is handed to the adapter's item action listener to load.
 */
package com.fenlatra.lite.ui.source.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.source.SourceItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Binds a ChapterItem row: cover, site name, the chapter's name on that site, its latest chapter
 * and update time. The cover is requested through the adapter's item action listener.
 */
public class DefaultItemBinder implements ItemViewBinder<SourceItem> {

	@Override
	public View createView(Context context) {
		return View.inflate(context, R.layout.lite_layout_source_item, null);
	}

	@Override
	public boolean bindView(View view, SourceItem item, AdapterCallbacks<SourceItem> callbacks) {
		// Items that are not ChapterItems are left untouched, so the view keeps whatever it showed
		// before.
		if (!(item instanceof ChapterItem)) {
			return false;
		}
		ChapterItem chapter = (ChapterItem) item;
		Object tag = view.getTag();
		ViewHolder holder;
		// The holder is created on the first bind and stored as the tag, so later binds of the
		// same view reuse it.
		if (tag instanceof ViewHolder) {
			holder = (ViewHolder) tag;
		} else {
			holder = new ViewHolder();
			view.setTag(holder);
		}
		Context context = view.getContext();
		((TextView) holder.findView(view, R.id.source_site)).setText(chapter.getSiteName());
		((TextView) holder.findView(view, R.id.source_chapter)).setText(chapter.getChapterName());
		TextView last = (TextView) holder.findView(view, R.id.source_last_chapter);
		StringBuilder info = new StringBuilder();
		// Both parts are optional. With only a latest chapter the line is that text, with both
		// they are joined by two spaces, and with neither the line is empty.
		if (!TextUtils.isEmpty(chapter.getLastChapter())) {
			info.append(context.getString(R.string.lite_source_last_chapter_format, chapter.getLastChapter()));
		}
		if (chapter.getUpdateTime() > 0) {
			if (info.length() > 0) {
				info.append("  ");
			}
			// Formatted in the device's default locale and time zone; a new formatter is made on
			// every bind.
			info.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(chapter.getUpdateTime())));
		}
		last.setText(info);
		ImageView cover = (ImageView) holder.findView(view, R.id.source_cover);
		// The default cover is set first, so a recycled view does not keep another row's image
		// when no load is requested or while one is pending.
		cover.setImageResource(R.drawable.lite_default_book_cover);
		// The listener is called only when callbacks, the listener and a cover URL all exist;
		// otherwise the default cover stays.
		if (callbacks != null && callbacks.itemActionListener != null && !TextUtils.isEmpty(chapter.getCoverUrl())) {
			callbacks.itemActionListener.onItemAction(cover, chapter.getCoverUrl());
		}
		return false;
	}
}
