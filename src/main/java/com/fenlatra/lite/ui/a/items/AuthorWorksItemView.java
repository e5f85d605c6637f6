/*
 * Inflates a ranked-work row and binds the rank badge, book name and summary; tapping the row
 * reports ACCURATE with the item, the same action as the accurate-match row.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.a.items.DetailItemView.ItemClickListener;
import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

public final class AuthorWorksItemView extends BaseItemView {
	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_item_author_works, null);
	}

	@Override
	public final boolean bindView(View targetView, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
		// The holder is stored on the tag so later binds of this recycled view reuse it.
		Object object = targetView.getTag();
		ViewHolder vh = null;
		if (object == null || !(object instanceof ViewHolder)) {
			vh = new ViewHolder();
			targetView.setTag(vh);
		} else
			vh = (ViewHolder) object;
		
		AuthorWorksItem logic = (AuthorWorksItem) typedItem;
		
		final TextView rank = vh.findView(targetView, R.id.rank);
		rank.setText(String.valueOf(logic.getRank()));
		// Ranks 1, 2 and 3 each get their own badge background and every other value, including 0
		// or a negative rank, gets the default; for rank 2 the badge reads 2 on the second-place
		// background.
		switch (logic.getRank()) {
		case 1: rank.setBackground(targetView.getContext().getResources().getDrawable(R.drawable.lite_rank_first_bg));break;
		case 2: rank.setBackground(targetView.getContext().getResources().getDrawable(R.drawable.lite_rank_second_bg));break;
		case 3: rank.setBackground(targetView.getContext().getResources().getDrawable(R.drawable.lite_rank_third_bg));break;
		default: rank.setBackground(targetView.getContext().getResources().getDrawable(R.drawable.lite_rank_default_bg));break;
		}
		
		TextView name = vh.findView(targetView, R.id.book_name);
		name.setText(logic.getName());
		
		TextView summary = vh.findView(targetView, R.id.subtitle);
		summary.setText(logic.getSummary());
		
		targetView.setOnClickListener(new ItemClickListener(ClickAction.ACCURATE, logic, adapterCallbacks.itemEventListener));
		
		return false;
	}

}
