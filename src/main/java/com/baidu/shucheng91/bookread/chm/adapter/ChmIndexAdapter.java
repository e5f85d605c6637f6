/*
 * Base list adapter for CHM index entries: subclasses supply getCount and getIndex, and this class
 * turns each entry into a chapter row with a title, a progress percentage and the entry path as
 * tag. Pinned sections are never used because isItemViewTypePinned returns false for every type.
 */
package com.baidu.shucheng91.bookread.chm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

public abstract class ChmIndexAdapter extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getIndex(position);
	}
	
	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CHMIndex index = getIndex(position);
		// A failed lazy read gives a null entry, which is shown as a row with no title.
		String chapterName = index == null ? null : index.getTitle();
		String path = index == null ? null : index.getPath();
		if(convertView == null){
			// A recycled row keeps its inflated layout; only the texts and the tag below are
			// reset.
			convertView = View.inflate(parent.getContext(), R.layout.lite_layout_chapteritem_lite, null);
		}
		((TextView)convertView.findViewById(R.id.chaptername)).setText(chapterName);
		((TextView)convertView.findViewById(R.id.percent)).setText(parent.getContext().getString(R.string.lite_percent_format, String.valueOf(((position + 1) * 100) / getCount())));
		// The tag carries the entry path, or null when the entry could not be read.
		convertView.setTag(path);
		return convertView;
	}

	public abstract CHMIndex getIndex(int index);
}
