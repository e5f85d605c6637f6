/*
 * Draws a circular progress indicator: a filled teal disc, a white arc that sweeps clockwise from
 * the top in proportion to progress over max, and the progress number followed by a percent sign
 * centred in the disc. setProgress stores the value and calls invalidate so onDraw repaints, while
 * setMax only stores its value and shows on the next redraw. The same Paint and RectF are reused
 * by every draw.
 */
package com.fenlatra.lite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示圆圈内带百分比
 */
public class CircleProgressBarView extends View
{
	private int max = 100;
	private int progress;
	private Paint paint = new Paint();
	private RectF progressRect = new RectF();
	public CircleProgressBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}

	public void setMax(int max)
	{
		this.max = max;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int wide = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int centerx = wide/2;
		int centery = height/2;
		// The radius is half the shorter padded side minus 2, so a 100x80 content area gives 80/2
		// - 2 = 38.
		int iCircleRadius = Math.min(wide, height)/2 - 2;
		
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.setColor(Color.rgb(18, 199, 199));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerx, centery, iCircleRadius, paint);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The arc's bounds are inset 3 from the disc so the 3-wide white stroke stays inside the
        // disc's edge.
        progressRect.set(centerx - iCircleRadius + 3, centery - iCircleRadius + 3, centerx + iCircleRadius - 3, centery + iCircleRadius - 3);
        // -90 starts the arc at 12 o'clock, and progress 25 of max 100 sweeps 90 degrees. The
        // float division means a max of 0 raises no exception.
        canvas.drawArc(progressRect, -90, 360 * ((float)progress / max), false, paint);
        
        // reset drops the stroke style and anti-alias flags set above before the text is set up.
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(16);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// The baseline centres the text's top-to-bottom box vertically. With height 80, top -15
		// and bottom 4, the box is 19, (80-19)/2 = 30 in int, and the baseline is 80-30-4 = 46.
		int baseline = height - (height- (fontMetricsInt.bottom-fontMetricsInt.top))/2 - fontMetricsInt.bottom;
		canvas.drawText(new StringBuilder().append(progress).append("%").toString(),
				centerx, baseline, paint);
	}
}
