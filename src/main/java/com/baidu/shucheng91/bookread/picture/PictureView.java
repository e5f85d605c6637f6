/*
 * Every change, whether a new bitmap, a zoom step, a turn, a pan or a size change, goes through
 * applyMatrix. applyMatrix rebuilds the image matrix from zoomLevel, rotation and the pan, so
 * those fields hold the whole state and nothing builds up between calls. Touch handling turns a
 * two-finger spread into whole zoom steps counted from the level at pinch start. It turns a
 * one-finger drag into pan, but only while the picture is zoomed in.
 */
package com.baidu.shucheng91.bookread.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one picture fitted to the view, with stepwise zoom (x1.25 a step, up to 8 steps in and 3
 * out), 90-degree turns, dragging of a zoomed picture and pinch zoom. Used by the picture viewer
 * and the comic reader.
 */
public class PictureView extends ImageView {

	/**
	 * Each level multiplies the fit scale by STEP, so level 8 is about 5.96 times fit and level -3
	 * about 0.51.
	 */
	public static final float STEP = 1.25f;
	public static final int MAX_IN = 8;
	public static final int MAX_OUT = 3;

	private Bitmap bitmap;
	/** Zoom steps: positive in, negative out. */
	private int zoomLevel;
	/** Quarter turns clockwise, 0..3. */
	private int rotation;
	private float panX;
	private float panY;
	private float lastX;
	private float lastY;
	/**
	 * Finger spacing and zoom level at the moment the second finger went down; pinchStart is 0
	 * when no pinch is running.
	 */
	private float pinchStart;
	private int pinchLevel;

	public PictureView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		reset();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Back to the fitted, unturned picture. */
	public void reset() {
		zoomLevel = 0;
		rotation = 0;
		panX = 0;
		panY = 0;
		applyMatrix();
	}

	public boolean zoomIn() {
		if (bitmap == null || zoomLevel >= MAX_IN) {
			return false;
		}
		zoomLevel++;
		applyMatrix();
		return true;
	}

	public boolean zoomOut() {
		if (bitmap == null || zoomLevel <= -MAX_OUT) {
			return false;
		}
		zoomLevel--;
		applyMatrix();
		return true;
	}

	public boolean isZoomed() {
		return zoomLevel > 0;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void rotateLeft() {
		rotation = (rotation + 3) % 4;
		panX = panY = 0;
		applyMatrix();
	}

	public void rotateRight() {
		rotation = (rotation + 1) % 4;
		panX = panY = 0;
		applyMatrix();
	}

	public int getRotationSteps() {
		return rotation;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	private void applyMatrix() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// After an odd number of quarter turns the picture's width and height swap, for both the
		// fit and the pan limits.
		boolean turned = rotation % 2 == 1;
		float w = turned ? bh : bw;
		float h = turned ? bw : bh;
		float fit = Math.min(getWidth() / w, getHeight() / h);
		float scale = fit * (float) Math.pow(STEP, zoomLevel);
		Matrix m = new Matrix();
		// Order matters: the picture is centred on the origin, turned and scaled about its middle,
		// then moved to the view's centre plus the pan.
		m.postTranslate(-bw / 2f, -bh / 2f);
		m.postRotate(rotation * 90);
		m.postScale(scale, scale);
		// Keep a zoomed picture over the view: the pan may not show more than its edge.
		float maxX = Math.max(0, (w * scale - getWidth()) / 2f);
		float maxY = Math.max(0, (h * scale - getHeight()) / 2f);
		panX = Math.max(-maxX, Math.min(maxX, panX));
		panY = Math.max(-maxY, Math.min(maxY, panY));
		m.postTranslate(getWidth() / 2f + panX, getHeight() / 2f + panY);
		setImageMatrix(m);
		invalidate();
	}

	/** The shown picture's bounds in view pixels. */
	public RectF getPictureBounds() {
		RectF r = new RectF();
		if (bitmap != null) {
			r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			getImageMatrix().mapRect(r);
		}
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Consumed when zoomed in so the drag's move events come back here; otherwise
			// ImageView's default handling decides.
			return isZoomed() || super.onTouchEvent(event);
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				pinchStart = spacing(event);
				pinchLevel = zoomLevel;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A start spacing of 10 px or less is ignored, which avoids huge ratios from fingers
			// that were nearly touching.
			if (event.getPointerCount() >= 2 && pinchStart > 10f) {
				float ratio = spacing(event) / pinchStart;
				// The spread ratio becomes whole steps as the log of the ratio to base STEP,
				// rounded. Example: doubling the spacing gives log 2 / log 1.25 ≈ 3.1, so three
				// steps in from pinchLevel.
				int level = pinchLevel + (int) Math.round(Math.log(ratio) / Math.log(STEP));
				level = Math.max(-MAX_OUT, Math.min(MAX_IN, level));
				if (level != zoomLevel) {
					zoomLevel = level;
					applyMatrix();
				}
				return true;
			}
			if (isZoomed()) {
				// Pan follows the finger's travel since the last event, and applyMatrix then
				// clamps it to the overhang.
				panX += event.getX() - lastX;
				panY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				applyMatrix();
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the pinch, and the zoom stays at the level it reached.
			pinchStart = 0;
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
