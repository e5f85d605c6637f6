/*
 * Backs a collapsible chapter tree list whose chapters sit in one flat list in reading order, each
 * with a level, so a chapter's descendants are the run of following entries with a greater level.
 * toChapterIndex maps a row to a chapter by skipping the subtrees of collapsed chapters, and
 * toListPosition does the reverse after expanding the chapter's ancestors. visibleCount is changed
 * by each toggle and is never recomputed, so the caller must seed it with setVisibleCount after
 * adding chapters.
 */
package com.baidu.shucheng91.bookread.epub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public final class ChapterListAdapter extends BaseAdapter implements
		View.OnClickListener, PinnedSectionListView.PinnedViewTypeCheck {
	
	private Context context;

	private List<EpubChapter> chapters = new ArrayList<EpubChapter>();

	/**
	 * Last index passed to toListPosition, or -1 when that index was out of range.
	 */
	int selectedIndex = -1;
	
	int visibleCount = 0;
	
	public ChapterListAdapter(Context context) {
		this.context = context;
	}

	// 页面布局的时候判断何时弹出固定标题
	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		// No view type is pinned, so no section header floats.
		return false;
	}

	
	public final void setVisibleCount(int count) {
		visibleCount = count;
	}
	
	@Override
	public final int getCount() {
		return visibleCount;
	}

	
	
	/**
	 * Returns the list row of a chapter index, expanding its ancestors first, or -1 for an
	 * out-of-range index. Example: with A (level 1, collapsed, one child A1) and then B, index 2
	 * gives: at i=0 the skip moves i to 1, i+1 equals 2, so row 1 is returned.
	 */
	public final int toListPosition(int index) {
		selectedIndex = index;
		if (selectedIndex < 0 || selectedIndex >= chapters.size()) {
			selectedIndex = -1;
			return -1;
		}
		
		
		int level = chapters.get(selectedIndex).getLevel(); 
		
		expandParents(selectedIndex, level);
		
		int position = 0;
		int i = 0;
		
		for(i = 0; i < selectedIndex; i ++, position ++) {
			if (chapters.get(i).isExpandable() && chapters.get(i).isExpanded() == false)
				i += countDescendants(i, chapters.get(i).getLevel());
		
			// the next list row is the selected chapter
			if (i + 1 == selectedIndex)
				return position + 1;
			
		}
			
		if (selectedIndex == 0)
			return 0;
		
		return -1;
	}
	
	/**
	 * Finds the nearest earlier chapter with a lower level (the parent) and expands it only after
	 * its own ancestors. The top-down order keeps visibleCount exact: expanding a parent under a
	 * collapsed ancestor would add its children, and expanding the ancestor later would add them
	 * again.
	 */
	private void expandParents(int index, int level) {
		
		for (int i = index - 1; i >= 0; i --) {

			if (chapters.get(i).getLevel() < level) {
				
				if (i > 0 && i < chapters.size() && chapters.get(i).getLevel() > 1) {
					expandParents(i, chapters.get(i).getLevel());
				}
				
				if (chapters.get(i).isExpanded() == false) {
					//展开
					toggleChapter(i);
				}
				
				return;
			}
		}
		
	}
	
	public final void addChapter(EpubChapter chapter) {
		chapters.add(chapter);

		notifyDataSetChanged();
	}

	@Override
	public final Object getItem(int position) {
		final int chapterOff = toChapterIndex(position);

		return chapters.get(chapterOff);
	}

	@Override
	public final long getItemId(int position) {
		return toChapterIndex(position);
	}

	@Override
	public final void onClick(View view) {

		// The clicked view's id is taken as the list position.
		toggleItem(view.getId());

	}

	// maps a list position to a chapter index and expands or collapses that chapter
	public final boolean toggleItem(int listPosition) {

		int chapterPos = toChapterIndex(listPosition);

		return toggleChapter(chapterPos);
	
	}

	
	/**
	 * Takes a chapter index. It returns false and changes nothing for an index past the end or for
	 * a collapsed chapter that cannot expand; the activity treats false as "open this chapter".
	 */
	private boolean toggleChapter(int position) {
	
		if (position >= this.chapters.size())
			return false;
		
		if (this.chapters.get(position).isExpanded()) {
			// 折叠
			this.chapters.get(position).setExpanded(false);

			// The expanded flags of children are kept, so collapsing removes the same rows that a
			// later expand adds back.
			visibleCount -= countVisibleDescendants(position, chapters
					.get(position).getLevel());
			
			notifyDataSetChanged();
			
			return true;

		} else if (this.chapters.get(position).isExpandable()) {
			// 展开
			
			this.chapters.get(position).setExpanded(true);
			
			visibleCount += countVisibleDescendants(position, chapters
					.get(position).getLevel());
			
			notifyDataSetChanged();
			
			ErrorLogger.e(visibleCount);
			
			return true;

		} 
		
		return false;
	
	}
	
	
	// from list index to chapter index
	public final int toChapterIndex(int listPosition) {

		int position = 0;

		// Each row step moves past one chapter, plus its whole subtree when that chapter is
		// expandable and collapsed.
		for (int i = 0; i != listPosition; i++) {
			if (chapters.get(position).isExpandable()
					&& this.chapters.get(position).isExpanded() == false) {
				// collapsed
				// count item need to skip
				int count = countDescendants(position, chapters.get(position)
						.getLevel());

				position += count;
			}

			position++;
		}

		return position;

	}

	/**
	 * Counts the rows shown under an expanded chapter. Each child counts once, and an expanded
	 * child adds its own visible descendants. The full subtree of any expandable child is then
	 * jumped over, so grandchildren are not counted twice.
	 */
	private int countVisibleDescendants(int position, int level) {

		int count = 0;
		
		int chapters_size = chapters.size();
		
		for (int i = position + 1, max_i = chapters_size; i < max_i && chapters.get(i).getLevel() > level; i ++) {
			
			count ++;
			if (chapters.get(i).isExpandable() && chapters.get(i).isExpanded() == true) {
				//展开着的
				int tmp = countVisibleDescendants(i, chapters.get(i).getLevel());
				i += countDescendants(i, chapters.get(i).getLevel());
				count += tmp;
			} else if (chapters.get(i).isExpandable()) {
				//不展开
				i += countDescendants(i, chapters.get(i).getLevel());
			}
				
		}
		
		return count;
	
	}
	
	/**
	 * Counts all descendants whatever their expanded state, recursing into nested subtrees and
	 * skipping them so each entry is counted once.
	 */
	private int countDescendants(int position, int level) {

		int count = 0;
		
		int chapters_size = chapters.size();
		
		for(int i = position + 1, max_i = chapters_size; i < max_i && chapters.get(i).getLevel() > level; i ++) {
			
			count ++;
			if (chapters.get(i).isExpandable()) {
				int tmp = countDescendants(i, chapters.get(i).getLevel());
				i += tmp; 
				count += tmp;
			}
				
		}
		
		return count;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final int chapterPos = toChapterIndex(position);
		
		View base;
		
		if (convertView == null)
			base = View.inflate(context,
                   R.layout.lite_layout_chapteritem_tree,
                   null);
		else
			base = convertView;
		
		
		
		EpubChapter chapter = chapters.get(chapterPos);

		// set paddingleft
		base.setPadding(
				(int)(context.getResources().getDimension(R.dimen.lite_chapteritem_padding_lr) + 0.5f) + (chapter.getLevel() - 1)*25,
				base.getPaddingTop(), base.getPaddingRight(),
				base.getPaddingBottom());
		
		ImageView expandIndicator = ((ImageView) base.findViewById(R.id.expanded));
		expandIndicator.setVisibility(chapter.isExpandable() ? View.VISIBLE : View.GONE);
		expandIndicator.setImageResource(chapter.isExpanded() ? R.drawable.lite_tree_expanded : R.drawable.lite_tree_unexpanded);
		
		((TextView) base.findViewById(R.id.chaptername)).setText(chapter.getTitle());
		
		((TextView) base.findViewById(R.id.percent)).setText(chapter.getPercent());

		
		return base;
	}

}
