package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.shucheng91.bookread.ndb.effect.geom.TouchPoint;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.PageData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageEvent;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

/**
 * The page layer of the magazine readers: the picture of a magazine page with its hot areas. The selected area (keys) is outlined. A tap
 * on an area runs its event: a jump goes to the callback as 10000 + page, a layer goes to the
 * second callback; taps elsewhere are left to the reader. Fit mode: fit width, and with it fit
 * height too (the whole page), else the picture at its size.
 */
public class ThumbImageView extends BaseLayerView {

	private final PageImage image;

	public ThumbImageView(Context context) {
		this(context, null);
	}

	public ThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touches off the hot areas are left to the reader.
		handlesGestures = false;
		image = new PageImage(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setCallback(ValueHolder<Integer> callback) {
		super.setCallback(callback);
		image.callback = callback;
	}

	@Override
	public void setLayerCallback(ValueHolder<?> callback) {
		super.setLayerCallback(callback);
		image.layerCallback = callback;
	}

	public void initFitMode(boolean fitWidth, boolean fitHeight) {
		image.initFitMode(fitWidth, fitHeight);
	}

	public void setFitMode(boolean fitWidth, boolean fitHeight) {
		image.setFitMode(fitWidth, fitHeight);
	}

	/** Shows the picture of a page. */
	public void setBaseLayer(PageData data) {
		image.setBaseLayer(data);
	}

	public PageData getPageData() {
		return image.pageData;
	}

	public void setSelection(Rect area) {
		image.setSelection(area);
	}

	/** 1 + index of the event whose area holds the point (view pixels); 0 when none does. */
	public int hitTest(TouchPoint point) {
		return image.hitTest(point);
	}

	@Override
	protected void showLayer(PageLayerData data) {
		// The page layer shows page data (setBaseLayer(PageData)), not layers.
	}


	public void release() {
		image.release();
	}

	/** The page picture itself. */
	private static final class PageImage extends ImageView {


		PageData pageData;
		private Bitmap bitmap;
		private Rect selection;
		ValueHolder<Integer> callback;
		ValueHolder<?> layerCallback;
		private boolean fitWidth = true;
		private boolean fitHeight;
		private int downArea;
		private final Paint paint = new Paint();

		PageImage(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			paint.setColor(Color.rgb(255, 140, 0));
		}

		void initFitMode(boolean fitWidth, boolean fitHeight) {
			this.fitWidth = fitWidth;
			this.fitHeight = fitHeight;
		}

		void setFitMode(boolean fitWidth, boolean fitHeight) {
			initFitMode(fitWidth, fitHeight);
			applyMatrix();
		}

		void setBaseLayer(PageData data) {
			pageData = data;
			selection = null;
			Bitmap old = bitmap;
			bitmap = data == null ? null : data.decodeImage(1);
			setImageBitmap(bitmap);
			if (old != null && old != bitmap) {
				old.recycle();
			}
			applyMatrix();
		}

		void setSelection(Rect area) {
			selection = area;
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			applyMatrix();
		}

		private void applyMatrix() {
			if (bitmap == null || getWidth() == 0) {
				return;
			}
			float sx = getWidth() / (float) bitmap.getWidth();
			float sy = getHeight() / (float) bitmap.getHeight();
			float scale = fitWidth ? (fitHeight ? Math.min(sx, sy) : sx) : 1f;
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
			float dy = Math.max(0f, (getHeight() - bitmap.getHeight() * scale) / 2f);
			m.postTranslate(Math.max(0f, dx), dy);
			setImageMatrix(m);
			invalidate();
		}

		int hitTest(TouchPoint point) {
			if (pageData == null) {
				return 0;
			}
			Matrix inverse = new Matrix();
			if (!getImageMatrix().invert(inverse)) {
				return 0;
			}
			float[] p = {point.x, point.y};
			inverse.mapPoints(p);
			for (int i = 0; i < pageData.getEventCount(); i++) {
				if (pageData.getEvent(i).area.contains((int) p[0], (int) p[1])) {
					return i + 1;
				}
			}
			return 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downArea = hitTest(new TouchPoint(event.getX(), event.getY()));
				return downArea != 0;
			case MotionEvent.ACTION_UP:
				if (downArea != 0 && downArea == hitTest(new TouchPoint(event.getX(), event.getY()))) {
					runEvent(pageData.getEvent(downArea - 1));
				}
				downArea = 0;
				return true;
			case MotionEvent.ACTION_CANCEL:
				downArea = 0;
				return false;
			default:
				return downArea != 0;
			}
		}

		private void runEvent(PageEvent event) {
			if (event == null) {
				return;
			}
			selection = event.area;
			invalidate();
			if (event.type == PageEvent.TYPE_JUMP) {
				if (callback != null) {
					callback.setValue(Integer.valueOf(BaseLayerView.ACTION_PAGE + event.targetPage));
				}
			} else if (event.type == PageEvent.TYPE_LAYER && layerCallback != null) {
				layerCallback.setValue(pageData.getLayer(event.layerIndex));
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (selection != null && bitmap != null) {
				RectF r = new RectF(selection);
				getImageMatrix().mapRect(r);
				canvas.drawRect(r, paint);
			}
		}

		void release() {
			setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
}
