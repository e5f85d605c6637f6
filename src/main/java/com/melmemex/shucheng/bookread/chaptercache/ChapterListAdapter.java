/*
 * Adapter that shows each chapter's name and its position in the list as a percentage. Chapters
 * whose cache file exists get a selector color, and the others get black. The check is a file
 * existence test on the path from ChapterCache.buildChapterPath, repeated each time a row is
 * bound.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.widget.multitype.ListDataAdapter;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.io.File;

public final class ChapterListAdapter extends ListDataAdapter<Chapter> implements
        PinnedSectionListView.PinnedViewTypeCheck {

    private Context context;

    private String bookId;

    public ChapterListAdapter(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    @Override
    public final boolean isItemViewTypePinned(int viewType) {
        // No row type is pinned.
        return false;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(this.context, R.layout.lite_layout_chapteritem_lite, null);
            if (view != null) {
                view.setBackgroundColor(view.getResources().getColor(R.color.lite_catalog_background));
            }
        }
        Chapter item = getItem(i);
        boolean exists = new File(ChapterCache.buildChapterPath(item, bookId, item.getSiteId())).exists();
        TextView textView = (TextView) view.findViewById(R.id.chaptername);
        textView.setText(item.getName());
        // The color is set in both branches because row views are reused and would otherwise keep
        // the previous row's color.
        if (exists) {
            textView.setTextColor(view.getContext().getResources().getColorStateList(R.color.lite_gray_to_red_selector));
        } else {
            textView.setTextColor(view.getContext().getResources().getColor(R.color.lite_black));
        }
        ((TextView) view.findViewById(R.id.percent)).setText(this.context.getString(R.string.lite_percent_format, String.valueOf(((i + 1) * 100) / getCount())));
        return view;
    }
}
