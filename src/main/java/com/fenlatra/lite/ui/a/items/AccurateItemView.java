/*
 * Builds and fills the row for an AccurateItem: the book's text fields go into the layout's views,
 * and the read, favorite and catalog buttons and the row itself each report their own ClickAction
 * through the adapter's item event listener. The favorite button's look comes from asking the
 * adapter's item restorer, and the cover is fetched through the item action listener only when the
 * shown image does not match.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.a.items.DetailItemView.ItemClickListener;
import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

public final class AccurateItemView extends BaseItemView {
	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_item_accurate, null);
	}

	@Override
	public final boolean bindView(View targetView, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
		// The holder is kept on the view's tag, so a recycled row finds it again; a tag of another
		// type is replaced with a new holder.
		Object object = targetView.getTag();
		ViewHolder vh = null;
		if (object == null || !(object instanceof ViewHolder)) {
			vh = new ViewHolder();
			targetView.setTag(vh);
		} else
			vh = (ViewHolder) object;
		
		AccurateItem logic = (AccurateItem) typedItem;
		
		BookCover cover = vh.findView(targetView, R.id.book_cover);
		cover.setBookName(logic.getName());
		// An empty URL or a cover showing another image resets it to the default picture and asks
		// for a load; a matching cover is left as is, so rebinding the same book does not request
		// it again.
		if (TextUtils.isEmpty(logic.getCoverUrl()) || !cover.matchesBookUri(logic.getCoverUrl())) {
			cover.setShowBookName(false);
			cover.setImageResource(R.drawable.lite_default_cover);
			loadCover(cover, logic.getCoverUrl(), adapterCallbacks.itemActionListener);
		}
		
		TextView name = vh.findView(targetView, R.id.book_name);
		name.setText(logic.getName());
		
		TextView author = vh.findView(targetView, R.id.author);
		author.setText(logic.getAuthor());
		
		TextView subTit = vh.findView(targetView, R.id.subtitle);
		subTit.setText(logic.getSubtitle());
		
		TextView desc = vh.findView(targetView, R.id.description);
		desc.setText(logic.getDescription());
		
		TextView read = vh.findView(targetView, R.id.read);
		read.setOnClickListener(new ItemClickListener(ClickAction.READ, logic, adapterCallbacks.itemEventListener));
		
		// 绑定已收藏、收藏数据
		TextView favo = vh.findView(targetView, R.id.favorite);
		favo.setOnClickListener(new ItemClickListener(ClickAction.FAVORITE, logic, adapterCallbacks.itemEventListener));
		
		// Favorite state is asked of the restorer with the book name and id; only a Boolean answer
		// changes the button, so any other answer, or no restorer, leaves its text and background
		// as they were.
		if (adapterCallbacks.itemRestorer != null) {
			Bundle bundle = new Bundle();
			bundle.putString("bookName", logic.getName());
			bundle.putString("bookId", logic.bookId);
			
			Object data = adapterCallbacks.itemRestorer.query(bundle);
			if (data != null && data instanceof Boolean) {
				boolean isFavored = (Boolean) data;
				
				final CharSequence text = targetView.getContext().getString(isFavored ? R.string.favorited : R.string.add_favorite);  
				favo.setText(text);
				favo.setBackgroundResource(isFavored ? R.drawable.lite_favorited_bg : R.drawable.lite_add_favorite_bg);
			}
			
		}
		
		TextView catalog = vh.findView(targetView, R.id.catalog);
		catalog.setOnClickListener(new ItemClickListener(ClickAction.CATALOG, logic, adapterCallbacks.itemEventListener));
		
		TextView updateInfo = vh.findView(targetView, R.id.update_info);
		updateInfo.setText(logic.getStatus());
		
		TextView newest = vh.findView(targetView, R.id.newest);
		// For example label Latest and lastChapter Ch 12 show Latest:Ch 12; a null field is
		// printed as null by string concatenation.
		newest.setText(logic.label + ":" + logic.lastChapter);
		
		// A click anywhere else on the row reports ACCURATE with this item.
		targetView.setOnClickListener(new ItemClickListener(ClickAction.ACCURATE, logic, adapterCallbacks.itemEventListener));
		
		return false;
	}

}
