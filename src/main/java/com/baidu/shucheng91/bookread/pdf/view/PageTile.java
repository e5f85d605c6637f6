/*
 * Holds one tile's page number, page size and layout bounds; TileContainer reads the bounds from
 * each child view's tag.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.graphics.Rect;

import com.baidu.shucheng91.common.DisplayConfig;

final class PageTile {

    public int page;
    public DisplayConfig size;
    public Rect bounds;

    public PageTile(int page, DisplayConfig size, Rect bounds) {
        this.page = page;
        this.size = size;
        this.bounds = bounds;
    }
}
