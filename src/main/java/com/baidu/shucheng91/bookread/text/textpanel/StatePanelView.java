/*
 * Status strip view that draws the current chapter name with ChapterNameDrawer and, as a side
 * effect of drawing, sends a Handler message about once a minute. onDraw compares the clock with
 * lastRefreshTime, which setHistoryHandler resets. No message is sent until the view redraws at
 * least refreshIntervalMs after the handler was set or after the last message. Height is measured
 * from the font alone.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.shucheng91.common.view.PaddingInsets;
import com.baidu.shucheng91.util.CommonUtils;

public class StatePanelView extends View {
	private PaddingInsets padding;

	private Paint paint = new Paint();
	private float percent;
	private String chapterName;

	/**
	 * Interval in milliseconds between handler messages, held in a static field shared by every
	 * instance: 60 000 ms.
	 */
	private static int refreshIntervalMs = 60 * 1000;
	private long lastRefreshTime = 0;
	private Handler historyHandler = null;

	public StatePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		paint.setTextSize(CommonUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 10.0F));
	}

	public StatePanelView(Context context) {
		this(context, null);
	}

	public StatePanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setHistoryHandler(Handler handler) {
		lastRefreshTime = System.currentTimeMillis();
		historyHandler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long curTime = System.currentTimeMillis();
		// Example: the handler is set at t, and the view redraws at t+30 s and t+61 s. Only the
		// second redraw sends message 0 and restarts the interval from t+61 s. With no handler
		// set, the timestamp still advances.
		if (curTime - lastRefreshTime >= refreshIntervalMs) {
			lastRefreshTime = curTime;
			if (historyHandler != null)
				historyHandler.sendEmptyMessage(0);
		}
		int width = getWidth();
		int height = getHeight();
		if (padding == null) {
			padding = new PaddingInsets(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
		} else {
			padding.left = getPaddingLeft();
			padding.top = getPaddingTop();
			padding.right = getPaddingRight();
			padding.bottom = getPaddingBottom();
		}
		ChapterNameDrawer.drawTextInRect(canvas, paint, width, height, padding,
				chapterName);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wSize = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);

		PaddingInsets padding = new PaddingInsets(getPaddingLeft(),
				getPaddingTop(), getPaddingRight(), getPaddingBottom());

		int hSize = 0;
		Paint p = paint;
		if (p != null) {
			int specMode = MeasureSpec.getMode(heightMeasureSpec);
			int specSize = MeasureSpec.getSize(heightMeasureSpec);

			switch (specMode) {

			case MeasureSpec.EXACTLY:
				// Parent has imposed an exact size on us
				hSize = specSize;
				break;
			default:
				// Without an exact spec, height is the font's top-to-bottom extent rounded to
				// nearest plus vertical padding, capped at specSize under AT_MOST.
				int paddingV = padding.top + padding.bottom;
				FontMetrics metrics = p.getFontMetrics();
				float textHeight = (metrics.bottom - metrics.top);

				// Calculate desired height
				int desired = (int) (textHeight + 0.5f);

				desired += paddingV;
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				hSize = (specMode == MeasureSpec.AT_MOST) ? Math.min(desired,
						specSize) : desired;
			}
		}

		setMeasuredDimension(wSize, hSize);
	}

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}
	
	/**
	 * Stores the name without calling invalidate, so it appears on the next redraw triggered
	 * elsewhere, such as by setPercent, setColor or setTextSize.
	 */
	public void setChapterName(String name) {
		chapterName = name;
	}
	
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

}
