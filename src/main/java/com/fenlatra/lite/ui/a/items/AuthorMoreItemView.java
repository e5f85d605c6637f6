/*
 * Inflates the more-by-author row and binds it: the author name is put into a format string and
 * the text reports an AUTHOR click with the item.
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

public final class AuthorMoreItemView extends BaseItemView {
	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_item_author_more, null);
	}

	@Override
	public final boolean bindView(View targetView, TypedItem typedItem, AdapterCallbacks adapterCallbacks) {
		// Reuses the holder stored on the view's tag, making one when the tag is missing or of
		// another type.
		Object object = targetView.getTag();
		ViewHolder vh = null;
		if (object == null || !(object instanceof ViewHolder)) {
			vh = new ViewHolder();
			targetView.setTag(vh);
		} else
			vh = (ViewHolder) object;
		
		AuthorMoreItem logic = (AuthorMoreItem) typedItem;
		
		final TextView authorAndCount = vh.findView(targetView, R.id.author_more);  
		// The format string comes from resources with the author name as its argument; only the
		// text view, not the whole row, gets the click listener.
		authorAndCount.setText(String.format(targetView.getContext().getString(R.string.author_more_format), logic.getAuthorName()));
		authorAndCount.setOnClickListener(new ItemClickListener(ClickAction.AUTHOR, logic, adapterCallbacks.itemEventListener));
		
		return false;
	}

}
