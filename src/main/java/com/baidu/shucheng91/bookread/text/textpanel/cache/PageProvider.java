/*
 * Minimal contract for reading chapters by index and for asking which chapter is current.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

public interface PageProvider {
    ChapterData getCurrentPage();

    ChapterData getPage(int i);

    int getPageIndex();
}
