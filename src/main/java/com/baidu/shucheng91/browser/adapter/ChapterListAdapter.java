/*
 * Supplies list rows for chapter names, each row showing the chapter's name and how far through
 * the list it sits as a percentage. Rows are inflated once and reused whenever the list passes
 * back a recycled view.
 */
package com.baidu.shucheng91.browser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public final class ChapterListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {

	private Context context;

	private List<NameItem> items = new ArrayList<NameItem>();

	public ChapterListAdapter(Context context) {
		this.context = context;
	}

	public final int getCount() {
		return items.size();
	}

	public final void addItem(NameItem item) {
		items.add(item);
		// Refreshes the list after every single addition.
		notifyDataSetChanged();
	}

	public final void setItems(List<NameItem> items) {
		// Swaps the list reference without notifying observers, so the view shows the new list
		// only after the next refresh.
		this.items = items;
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.lite_layout_chapteritem_lite,
					null);
		} else {
			view = convertView;
		}

		NameItem dataItem = items.get(position);
		TextView nameText = (TextView) view.findViewById(R.id.chaptername);
		nameText.setText(dataItem.getName());

		TextView percentText = (TextView) view.findViewById(R.id.percent);
		// The percentage uses integer division on the 1-based position, so row 5 of 10 gives
		// 5*100/10 = 50 and the last row always shows 100.
		percentText.setText(context.getString(R.string.lite_percent_format,
				String.valueOf((position + 1) * 100 / getCount())));

		return view;
	}

	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		// No row type is pinned as a section header.
		return false;
	}
}
