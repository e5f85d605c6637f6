/*
 * One entry in the chapter tree, holding its title, target href and progress label, plus the level
 * and expand flags that ChapterListAdapter reads to show and hide subtrees.
 */
package com.baidu.shucheng91.bookread.epub;

public final class EpubChapter {

	private String title;
	private String href;
	private String percent;
	
	@SuppressWarnings("unused")
	private int index;
	
	/**
	 * Level 1 is the top level; higher values are nested deeper and indented further.
	 */
	private int level = 0;
	
	private boolean expandable = false;
	private boolean expanded = false;
	
	public final void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public final boolean isExpandable() {
		return expandable;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getHref() {
		return href;
	}

	/**
	 * Drops a fragment that follows the last dot, so "text/ch1.html#sec2" becomes "text/ch1.html";
	 * a '#' before the last dot, or no dot at all, keeps href whole.
	 */
	public final void setHref(String href) {
		int posDot = href.lastIndexOf('.');
		if (posDot != -1) {
			int posSharp = href.indexOf("#", posDot);
			if (posSharp != -1)
				this.href = href.substring(0, posSharp);
			else
				this.href = href;
		}
		else
			this.href = href;
		
	}
	
	
	EpubChapter() {}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getPercent() {
		return percent;
	}

	public final void setPercent(String percent) {
		this.percent = percent;
	}
}
