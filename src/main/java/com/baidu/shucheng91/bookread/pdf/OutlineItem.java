/*
 * One outline entry: a fixed level, a trimmed title and a page index, plus mutable tree and view
 * state that OutlineData fills in. toString draws a one-line debug view.
 */
package com.baidu.shucheng91.bookread.pdf;

import android.text.TextUtils;

import java.util.Locale;

public class OutlineItem {

    public final int level;
    public final String title;
    public final int pageIndex;

    OutlineItem(int level, String title, int pageIndex) {
        this.level = level;
        // A null or empty title becomes an empty string.
        this.title = TextUtils.isEmpty(title) ? "" : title.trim();
        this.pageIndex = pageIndex;
    }

    // 是否拥有子节点
    public boolean hasSubItem;

    // 遍历序号
    public int outlineIndex;

    // 父节点
    public OutlineItem parentItem;

    // 是否是展开状态
    public boolean isExpanded;

    // 进度
    private String percent;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        StringBuilder levelBuilder = new StringBuilder("-");
        for (int i = 0; i < level; i++) {
            levelBuilder.append("-");
        }
        // An entry with index 5 on page 12 that is an expanded parent at level 1 gives
        // "[005]-[012]-[V]-[Y]--[title]". A '>' marks a collapsed parent and a space marks a leaf.
        return String.format(Locale.getDefault(), "[%1$03d]-[%2$03d]-[%3$s]-[%4$s]%5$s[%6$s]", outlineIndex,
                pageIndex, hasSubItem ? (isExpanded ? "V" : ">") : " ", hasSubItem ? "Y" : "N", levelBuilder.toString(),
                title);
    }

}
