/*
 * Lays out page tile views, each at the bounds held in the PageTile stored as its tag, and can
 * free the bitmaps of all its tile images.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class TileContainer extends ViewGroup {

    public TileContainer(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only this container is measured from the given specs; children are not measured, and
        // their positions come from onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int children = getChildCount();
        View child;

        for (int i = 0; i < children; i++) {
            child = getChildAt(i);
            // A child without a tag is never laid out.
            if (child != null && child.getTag() != null) {
                PageTile tile = (PageTile) child.getTag();

                child.layout(tile.bounds.left, tile.bounds.top, tile.bounds.right, tile.bounds.bottom);
            }
        }
    }

    public final void recycleImages() {
        final int origin = getChildCount();
        Drawable d;
        for (int i = 0; i < origin; i++) {
            // Every child must be an ImageView, and any drawable it holds must be a
            // BitmapDrawable.
            final ImageView iv = (ImageView) getChildAt(i);
            d = iv.getDrawable();

            if (d != null) {
                // The callback is dropped and the image cleared before recycling, so the view no
                // longer draws the bitmap; a bitmap that is already recycled is skipped.
                d.setCallback(null);

                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                iv.setImageDrawable(null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    @Override
    public final boolean isOpaque() {
        // Reports the container as opaque, so views behind it are not drawn.
        return true;
    }
}
