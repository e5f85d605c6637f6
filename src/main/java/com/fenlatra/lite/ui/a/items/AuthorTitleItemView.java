/*
 * Inflates the author heading row and fills it with the author's first letter, full name and
 * formatted works count; tapping the row reports AUTHOR with the item.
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

public final class AuthorTitleItemView extends BaseItemView {
	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_item_author_title, null);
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
		
		AuthorTitleItem logic = (AuthorTitleItem) typedItem;
		
		final TextView placeHolder = vh.findView(targetView, R.id.author_initial);
		// The author name must be non-null and non-empty, since charAt(0) is taken; for a name
		// Mara the badge shows M.
		placeHolder.setText(String.valueOf(logic.getAuthorName().charAt(0)));
		
		final TextView name = vh.findView(targetView, R.id.author);
		name.setText(logic.getAuthorName());
		
		final TextView count = vh.findView(targetView, R.id.works_count);
		// The works count fills the resource format string, so the wording lives in resources and
		// only the number comes from the item.
		count.setText(String.format(targetView.getContext().getString(R.string.works_count_format), logic.getCount()));
		
		targetView.setOnClickListener(new ItemClickListener(ClickAction.AUTHOR, logic, adapterCallbacks.itemEventListener));
		
		return false;
	}

}
