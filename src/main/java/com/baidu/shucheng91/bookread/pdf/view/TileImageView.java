/*
 * Draws like a plain ImageView, except when its drawable is a BitmapDrawable whose bitmap has
 * already been recycled.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image view of a rendered page or page tile. Tiles are recycled while their views may still be
 * on screen, so a recycled bitmap is skipped instead of drawn.
 */
public class TileImageView extends ImageView {
    public TileImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // Skipping the draw leaves the view blank for this frame instead of letting the canvas
            // throw on a recycled bitmap; a null bitmap still takes the normal path.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
