/*
 * A PageView's page picture and tiles; adds nothing but the constructor, so all behaviour comes
 * from TileImageView.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;

/**
 * The page picture and the tiles of a PageView.
 */
public class PageImageView extends TileImageView {
    public PageImageView(Context context) {
        super(context);
    }
}
