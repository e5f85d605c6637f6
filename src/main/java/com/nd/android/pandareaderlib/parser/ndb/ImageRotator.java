/*
 * Turns bitmaps with a rotation Matrix passed to Bitmap.createBitmap. The Drawable form unwraps a
 * BitmapDrawable, turns its bitmap a quarter turn and wraps the new bitmap; anything else is
 * handed back as the same object.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Turns page pictures by 90 degrees clockwise. */
public final class ImageRotator {

	private ImageRotator() {
	}

	/** A new drawable with the picture turned 90 degrees; other drawables come back unchanged. */
	public static Drawable rotate(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return drawable;
		}
		Bitmap src = ((BitmapDrawable) drawable).getBitmap();
		if (src == null || src.isRecycled()) {
			return drawable;
		}
		return new BitmapDrawable(rotate(src, 90));
	}

	public static Bitmap rotate(Bitmap src, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The result is a new bitmap, and the source is not recycled here. With filtering on, a
		// 90-degree turn swaps width and height.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}
}
