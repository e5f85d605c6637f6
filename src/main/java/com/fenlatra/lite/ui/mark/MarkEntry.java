/*
 * Extends MarkItem with the single method MarkBaseItem answers from its cover key.
 */
package com.fenlatra.lite.ui.mark;

/**
 * 书签条目：列表中可归组的书签项，getTitle 是它所在分组（章节）的标题
 */
public interface MarkEntry extends MarkItem {

    String getTitle();
}
