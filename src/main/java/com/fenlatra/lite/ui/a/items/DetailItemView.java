/*
 * Inflates and binds the detail row for a DetailItem, and defines two helpers the other binders in
 * this package share. ItemClickListener forwards a click as an item event carrying a ClickAction
 * code, and DelayedClickRunnable fires one click later for items marked auto-click.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemEventListener;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

public final class DetailItemView extends BaseItemView {
	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_item_detail, null);
	}

	@Override
	public final boolean bindView(View targetView, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
		Object object = targetView.getTag();
		ViewHolder vh = null;
		if (object == null || !(object instanceof ViewHolder)) {
			vh = new ViewHolder();
			targetView.setTag(vh);
		} else
			vh = (ViewHolder) object;
		
		DetailItem logic = (DetailItem) typedItem;
		
		BookCover cover = vh.findView(targetView, R.id.book_cover);
		cover.setBookName(logic.getName());
		// Same cover rule as the accurate row: only an empty URL or a mismatched image resets to
		// the default cover and requests a load.
		if (TextUtils.isEmpty(logic.getCoverUrl()) || !cover.matchesBookUri(logic.getCoverUrl())) {
			cover.setShowBookName(false);
			cover.setImageResource(R.drawable.lite_default_cover);
			
			loadCover(cover, logic.getCoverUrl(), adapterCallbacks.itemActionListener);
		}
		
		TextView name = vh.findView(targetView, R.id.book_name);
		name.setText(logic.getName());
		
		TextView author = vh.findView(targetView, R.id.detail_author);
		author.setText(logic.getAuthor());
		
		TextView subTit = vh.findView(targetView, R.id.detail_subtitle);
		subTit.setText(logic.getSubtitle());
		
		TextView desc = vh.findView(targetView, R.id.detail_description);
		desc.setText(logic.getDescription());
		
		TextView read = vh.findView(targetView, R.id.read);
		read.setOnClickListener(new ItemClickListener(ClickAction.READ, logic, adapterCallbacks.itemEventListener));
		
		TextView updateInfo = vh.findView(targetView, R.id.update_info);
		updateInfo.setText(logic.getStatus());
		// For auto-click items the status text gets an ACCURATE listener and is clicked 300 ms
		// later, after which the runnable removes the listener, so the event fires once; otherwise
		// any listener left from an earlier bind of this recycled view is cleared.
		if (logic.isAutoClick()) {
			updateInfo.setOnClickListener(new ItemClickListener(ClickAction.ACCURATE, logic, adapterCallbacks.itemEventListener));
			updateInfo.postDelayed(new DelayedClickRunnable(updateInfo), 300);
		} else
			updateInfo.setOnClickListener(null);
		
		return false;
	}
	
	static final class ItemClickListener implements View.OnClickListener {
		/**
		 * May be null, in which case clicks are ignored.
		 */
		private ItemEventListener<ListItem> callback; 
		private ClickAction action;
		private ListItem item;
		
		public ItemClickListener(ClickAction action, ListItem item, ItemEventListener<ListItem> callback) {
			this.action = action;
			this.item = item;
			this.callback = callback;
		}
		
		@Override
		public final void onClick(View view) {
			// The action is sent as its integer code, with null as the last argument;
			// ClickAction.fromCode turns the code back into the enum.
			if (callback != null) 
				callback.onItemEvent(view, item, action.getCode(), null);
		}
	}
	
	// Clicks the target once and then detaches its listener
	static final class DelayedClickRunnable implements Runnable {
		/**
		 * May be null; run then does nothing.
		 */
		private View target;
		
		public DelayedClickRunnable(View target) {
			this.target = target;
		}
		
		@Override
		public final void run() {
			if (target != null) {
				target.performClick();
				target.setOnClickListener(null);
			}
		}
	}
}
