/*
 * Magnifier view that shows a content bitmap through a rounded clip and lays a frame bitmap over
 * it. setZoomBitmap and setMagnifierDown both rebuild the clip path from the frame bitmap's size,
 * so setZoomBitmap has to be called before setMagnifierDown. onDraw draws the content opaque
 * inside the clip, then draws the frame at alpha 220 without the clip. On attach, the view is
 * switched to software rendering.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.lang.reflect.Field;

public class ZoomView extends View {
	private Bitmap zoomBitmap;
	private Bitmap contentBitmap;
	private Path roundPath;
	private Paint paint;
	private boolean magnifierDown = true;

	public ZoomView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		int color = 0xff008000;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		roundPath = new Path();
	}

	public void setZoomBitmap(Bitmap bitmap) {
		zoomBitmap = bitmap;
		// The clip is the rounded rectangle of the current bitmap only.
		roundPath.reset();
		// The clip is inset from the frame edges by 3 dp on the left and top, 5 dp on the right
		// and 13 dp at the bottom, with 5 px corner radii.
		roundPath.addRoundRect(
				new RectF(CommonUtils.dpToPixelsInt(3.0F), CommonUtils.dpToPixelsInt(3.0F),
						zoomBitmap.getWidth() - CommonUtils.dpToPixelsInt(5.0F),
						zoomBitmap.getHeight() - CommonUtils.dpToPixelsInt(13.0F)),
				5, 5, Path.Direction.CW);
	}

	public void setContentBitmap(Bitmap bitmap) {
		contentBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.save();
			canvas.clipPath(roundPath);
			// Alpha is reset on each draw because the frame pass below leaves the shared paint at
			// 220.
			paint.setAlpha(0xff);
			// The content offset follows magnifierDown: 5 dp down when true, 16 dp down when
			// false.
			if (contentBitmap != null && !contentBitmap.isRecycled())
				if (magnifierDown)
					canvas.drawBitmap(contentBitmap, CommonUtils.dpToPixelsInt(5.0F),
							CommonUtils.dpToPixelsInt(5.0F),
							paint);
				else
					canvas.drawBitmap(contentBitmap, CommonUtils.dpToPixelsInt(5.0F),
							CommonUtils.dpToPixelsInt(16.0F),
							paint);
			// Restoring before the frame pass keeps the frame outside the clip.
			canvas.restore();
			paint.setAlpha(220);
			if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
				canvas.drawBitmap(zoomBitmap, 0, 0, paint);
			}

		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public void setMagnifierDown(boolean down) {
		magnifierDown = down;
		roundPath.reset();
		// Both branches inset 3 dp on three sides and 9 dp at the bottom, replacing the clip from
		// setZoomBitmap, so whichever of the two calls runs last decides the clip.
		if (down)
			roundPath.addRoundRect(
					new RectF(CommonUtils.dpToPixelsInt(3.0F), CommonUtils.dpToPixelsInt(3.0F),
							zoomBitmap.getWidth() - CommonUtils.dpToPixelsInt(3.0F),
							zoomBitmap.getHeight() - CommonUtils.dpToPixelsInt(9.0F)),
					5, 5, Path.Direction.CW);
		else
			roundPath.addRoundRect(
					new RectF(CommonUtils.dpToPixelsInt(3.0F), CommonUtils.dpToPixelsInt(3.0F),
							zoomBitmap.getWidth() - CommonUtils.dpToPixelsInt(3.0F),
							zoomBitmap.getHeight() - CommonUtils.dpToPixelsInt(9.0F)),
					5, 5, Path.Direction.CW);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		CommonUtils.useSoftwareLayer(this);
		try {
			// Switch off hardware acceleration for this view's attach info
			Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
			attachInfoField.setAccessible(true);
			Object attachInfo = attachInfoField.get(this);
			Class<?> attachInfoClass = Class.forName("android.view.View$AttachInfo");
			Field hardwareField = attachInfoClass.getDeclaredField(
					"mHardwareAccelerated");
			hardwareField.setAccessible(true);
			hardwareField.setBoolean(attachInfo, false);
			Field rendererField = attachInfoClass.getDeclaredField(
					"mHardwareRenderer");
			rendererField.setAccessible(true);
			rendererField.set(attachInfo, null);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
