package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

import java.io.IOException;

/**
 * A layer of the magazine reader. Taps are reported to the callback the reader sets, with the
 * codes the readers use: 100 toggles the menu, 4 and 5 (the left and right third) go back and
 * forward, and 10000 + n goes to page n. A layer that opens another layer hands its
 * {@link PageLayerData} to the second callback.
 */
public abstract class BaseLayerView extends FrameLayout {

	public static final int ACTION_MENU = 100;
	public static final int ACTION_PREVIOUS = 4;
	public static final int ACTION_NEXT = 5;
	public static final int ACTION_PAGE = 10000;

	protected ValueHolder<Integer> callback;
	protected ValueHolder<?> layerCallback;
	protected int position;
	protected boolean hasNext;
	private final GestureDetector detector;

	public BaseLayerView(Context context) {
		this(context, null);
	}

	public BaseLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || Math.abs(vx) < Math.abs(vy) || !acceptsFling()) {
					return false;
				}
				report(vx < 0 ? ACTION_NEXT : ACTION_PREVIOUS);
				return true;
			}
		});
	}

	/** False while a fling should move the content rather than turn the page. */
	protected boolean acceptsFling() {
		return true;
	}

	public void setCallback(ValueHolder<Integer> callback) {
		this.callback = callback;
	}

	public void setLayerCallback(ValueHolder<?> callback) {
		this.layerCallback = callback;
	}

	/** Shows a layer; position is the index of its event on the page. */
	public void setBaseLayer(PageLayerData data, int position, boolean hasNext) throws IOException {
		this.position = position;
		this.hasNext = hasNext;
		if (data != null) {
			data.loadResources(null);
		}
		showLayer(data);
	}

	protected abstract void showLayer(PageLayerData data) throws IOException;

	/** The view holding the content (animated when the layer opens). */
	public View getContentView() {
		return getChildCount() > 0 ? getChildAt(0) : this;
	}

	/** Called once the layer is on top; fromBase is true when it was opened from the page. */
	public void onShown(boolean fromBase) {
		getContentView().scrollTo(0, 0);
	}

	/** Forward within the layer (scrolling), else to the next layer or page. */
	public void showNext() {
		report(ACTION_NEXT);
	}

	public void showPrevious() {
		report(ACTION_PREVIOUS);
	}

	protected void onTap(float x, float y) {
		int w = getWidth();
		if (x > w * 2 / 3f) {
			report(ACTION_NEXT);
		} else if (x < w / 3f) {
			report(ACTION_PREVIOUS);
		} else {
			report(ACTION_MENU);
		}
	}

	protected final void report(int code) {
		if (callback != null) {
			callback.setValue(Integer.valueOf(code));
		}
	}

	protected final void openLayer(PageLayerData layer) {
		if (layerCallback != null && layer != null) {
			layerCallback.setValue(layer);
		}
	}

	/** False for layers that leave the touches they do not use to the reader. */
	protected boolean handlesGestures = true;

	/** The children (scrolling, zooming) get every touch; the layer sees them all for its gestures. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!handlesGestures) {
			return super.dispatchTouchEvent(ev);
		}
		super.dispatchTouchEvent(ev);
		detector.onTouchEvent(ev);
		return true;
	}
}
