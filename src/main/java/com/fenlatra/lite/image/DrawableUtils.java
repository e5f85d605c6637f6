/*
 * Helpers for recycling drawables and for reading and checking their bitmaps.
 */
package com.fenlatra.lite.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public final class DrawableUtils {

    /**
     * Recurses into every layer of a LayerDrawable. A StateListDrawable only has its callback
     * detached and its state drawables are not recycled, while a BitmapDrawable also has its
     * bitmap recycled unless that was already done.
     */
    public static void recycle(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) drawable;
                int count = layer.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    recycle(layer.getDrawable(i));
                }
            } else if (drawable instanceof StateListDrawable) {
                drawable.setCallback(null);
            } else if (drawable instanceof BitmapDrawable) {
                drawable.setCallback(null);
                Bitmap bmp = getBitmap(drawable);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }
    
    /**
     * 获得Bitmap, 此方法拿到的bmp，外界请勿对它做recyle操作，
     * 如需要recycle bmp, 请用回收bmp 的方法{@link #recycle(android.graphics.drawable.Drawable)}
     */
    public static Bitmap getBitmap(Drawable drawable) {
        // Null and non-bitmap drawables give null, which isInvalid treats as unusable.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
    
    /**
     * 判断Bitmap是否不可用
     */
    public static boolean isInvalid(Bitmap bitmap) {
        // A recycled bitmap can no longer be drawn, so it counts the same as null.
        return (bitmap == null || bitmap.isRecycled());
    }
    
}
