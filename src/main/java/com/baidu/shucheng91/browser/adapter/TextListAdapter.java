/*
 * Builds each row as a bare TextView in code, showing a FileItem's name with its icon on the left
 * at a fixed 60dp height. All style settings are reapplied on every call, so recycled and new rows
 * look the same.
 */
package com.baidu.shucheng91.browser.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.util.ArrayList;

public final class TextListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {

	private Context context;

	private ArrayList<FileItem> items = null;

	/**
	 * Replaced in the constructor by 60dp converted to pixels.
	 */
	private int itemHeight = 60;

	public TextListAdapter(Context context) {
		this.itemHeight = CommonUtils.dpToPixelsInt(60.0F);
		this.context = context;
	}

	public final void setItems(ArrayList<FileItem> items) {
		this.items = items;
	}

	/**
	 * Throws until setItems has supplied a list.
	 */
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	@SuppressLint("SdCardPath")
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView != null) {
			text = (TextView) convertView;
		} else {
			text = new TextView(context);
		}

		try {
			String name = items.get(position).getName();
			// Names containing /sdcard/ become the bookstore label plus the name from index 21 on.
			if (name.contains("/sdcard/")) {
				name = new StringBuilder(String.valueOf(context.getString(R.string.common_label_bookStore))).append(name.substring(21)).toString();
			}
			text.setText(name);
			text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			text.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
			text.setCompoundDrawablePadding(10);
			text.setPadding(10, 0, 10, 0);
			text.setTextSize(17);
			text.setMaxLines(2);
			text.setGravity(Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			// Errors while filling the row are logged, and the row is still sized and returned.
			ErrorLogger.error(e);
		}

		// Set outside the try so the height applies even when filling fails; -1 makes the row
		// match the parent's width.
		text.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));

		return text;
	}

	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		return false;
	}
}
