/*
 * Binds a list of outline entries to tree-style rows, one row per entry: each row is indented by
 * its entry's level, shows an expand or collapse arrow only for entries that have children, and
 * shows the title. Rows are reached by position only, and no row is ever pinned in the
 * pinned-section list.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.pdf.OutlineItem;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.util.ArrayList;

public final class OutlineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {

    private ArrayList<OutlineItem> items;
    private Context context;

    public OutlineAdapter(Context context, ArrayList<OutlineItem> object) {
        this.context = context;
        items = object;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every position, so the
        // position is the only handle a caller has on a row.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }
    
	@Override
	public final boolean isItemViewTypePinned(int sectionPosition) {
		return false;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated with no parent; later binds get this view back as convertView and reuse it.
            view = View.inflate(context, R.layout.lite_layout_chapteritem_tree, null);
        }

        OutlineItem item = items.get(position);
        // Indent is the base padding rounded to whole pixels, plus 25 px per level below the top
        // (level 0). For example, base 12.4 at level 2 gives 12 + 50 = 62. It is set on every bind
        // because a reused view keeps its old padding.
        view.setPadding((int) (context.getResources().getDimension(R.dimen.lite_chapteritem_padding_lr) + 0.5f) + item.level * 25, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());

        ImageView imageView = ((ImageView) view.findViewById(R.id.expanded));
        // Visibility and image are set on every bind because a recycled row keeps the arrow state
        // of the entry it last showed; GONE also removes the arrow's space for leaf entries.
        imageView.setVisibility(item.hasSubItem ? View.VISIBLE : View.GONE);
        imageView.setImageResource(item.isExpanded ? R.drawable.lite_tree_expanded : R.drawable.lite_tree_unexpanded);
        ((TextView) view.findViewById(R.id.chaptername)).setText(item.title);

        return view;
    }
}
