/*
 * Renders file-browser rows from FileItem entries, treating the first row as a go-up row when its
 * path is set and showing name, icon and size or count for every other row. Because rows are
 * recycled, each branch sets the visibility of every child view it uses, so leftovers from the
 * other kind of row stay hidden. setItems must run before the list asks for the count, since the
 * list starts null.
 */
package com.baidu.shucheng91.browser.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareaderlib.util.TextCheckUtils;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

/**
 * 文件列表适配器
 */
public final class FileListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<FileItem> items = null;

	public FileListAdapter(Context context) {
		this.context = context;
	}

	public final void setItems(ArrayList<FileItem> items) {
		this.items = items;
	}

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
		View view = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.file_list_item, null);
		} else {
			view = convertView;
		}

		try {
			String fileName = items.get(position).getDisplayName();
			String realName = fileName;
			// Names containing /sdcard/ are shown as the bookstore label followed by the name from
			// index 21 on.
			if (realName.contains("/sdcard/")) {
				realName = new StringBuilder(String.valueOf(context.getString(R.string.common_label_bookStore))).append(fileName.substring(21)).toString();
			}
			// 上级
			if ((position == 0) && TextCheckUtils.isValid(items.get(position).getPath())) {
				// The first row is a go-up row only when its item has a valid path; its text is
				// the up-level label when the name matches that label, otherwise the name itself.
				Boolean up = realName.equals(context.getString(R.string.menu_up_level));
				TextView upLevel = (TextView) view.findViewById(R.id.up_level);
				upLevel.setVisibility(RelativeLayout.VISIBLE);
				if (up) {
					upLevel.setText(R.string.menu_up_level);
				} else {
					upLevel.setText(realName);
				}
				upLevel.setTextSize(20);

				view.findViewById(R.id.file_icon).setVisibility(
						RelativeLayout.GONE);
				view.findViewById(R.id.discript).setVisibility(
						RelativeLayout.GONE);
				view.findViewById(R.id.name).setVisibility(RelativeLayout.GONE);

				((ImageView) view.findViewById(R.id.more_file))
						.setImageResource(R.drawable.file_return);
				// The return arrow appears only for the real up-level entry.
				if (up) {
					((ImageView) view.findViewById(R.id.more_file))
							.setVisibility(RelativeLayout.VISIBLE);
				} else {
					((ImageView) view.findViewById(R.id.more_file))
							.setVisibility(RelativeLayout.GONE);
				}
			}
			// 非上级
			else {
				((TextView) view.findViewById(R.id.up_level))
						.setVisibility(RelativeLayout.GONE);
				// Restores the parts the go-up branch hides, since this view may have been a go-up
				// row before.
				view.findViewById(R.id.file_icon).setVisibility(
						RelativeLayout.VISIBLE);
				view.findViewById(R.id.discript).setVisibility(
						RelativeLayout.VISIBLE);
				view.findViewById(R.id.name)
						.setVisibility(RelativeLayout.VISIBLE);

				TextView nameText = (TextView) view.findViewById(R.id.name);
				nameText.setText(realName);
				nameText.setTextSize(20);
				nameText.setSingleLine();
				nameText.setEllipsize(TextUtils.TruncateAt.END);

				((ImageView) view.findViewById(R.id.file_icon))
						.setImageDrawable(items.get(position).getIcon());
				((ImageView) view.findViewById(R.id.more_file))
						.setImageResource(R.drawable.right_more_selector);

				((TextView) view.findViewById(R.id.discript)).setText(items
						.get(position).getDescription(context));

				// Stripped items are regular files, so the drill-in arrow is hidden; folders keep
				// it.
				if (items.get(position).isStripped()) {
					view.findViewById(R.id.more_file).setVisibility(
							RelativeLayout.GONE);
				} else {
					view.findViewById(R.id.more_file).setVisibility(
							RelativeLayout.VISIBLE);
				}

			}
		} catch (Exception e) {
		}

		// If any step above throws, the possibly half-updated row is still returned.
		return view;
	}
}
