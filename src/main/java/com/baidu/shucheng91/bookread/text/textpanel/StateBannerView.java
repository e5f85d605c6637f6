/*
 * Status strip view that shows the clock time, a reading percentage and a battery icon, all drawn
 * with one shared Paint. The setters store or format a value and call invalidate. onDraw hands the
 * cached strings, the battery level and the current padding to ReadInfoDrawUtils, and onMeasure
 * sizes the height to the taller of the text line and the icon. The time is captured once per
 * setToNow call, so the shown clock only moves when a caller calls that method again.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.shucheng91.common.view.PaddingInsets;
import com.baidu.shucheng91.util.CommonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StateBannerView extends View {

	/**
	 * 绘制图标的paint
	 */
	private Paint paint = new Paint();

	/**
	 * 电池图标的宽度
	 */
	private float iconWidth;

	/**
	 * 电池图标的高度
	 */
	private float iconHeight;

	/**
	 * Battery level as passed to setBattery, stored and forwarded to drawBatteryIcon without
	 * scaling or a range check.
	 */
	private float battery;

	/**
	 * 当前时间字符串
	 */
	private String timeText;

	/**
	 * 阅读百分比字符串
	 */
	private String percentText;
	private PaddingInsets padding;

	public StateBannerView(Context context) {
		this(context, null);
	}

	public StateBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		paint.setTextSize(CommonUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 10.0F));
		iconWidth = CommonUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F);
		iconHeight = CommonUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F);

		setToNow();
		setPercent(0);
		setBattery(0);
	}

	/**
	 * 获取当前时间字符串，并将其显示到屏幕上
	 */
	public void setToNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		timeText = dateFormat.format(new Date());
		invalidate();
	}

	/**
	 * 设置百分比文本，并将其显示到屏幕上
	 * 
	 * @param percent
	 *            阅读百分比
	 */
	public void setPercent(float percent) {
		DecimalFormat decFormat = new DecimalFormat("###0.0");
		// The fraction is scaled to a percent with one decimal, so 0.1234 becomes "12.3%" and 1
		// becomes "100.0%".
		percentText = decFormat.format(percent * 100) + "%";
		invalidate();
	}

	/**
	 * 设置电量并将其显示到屏幕上
	 * 
	 * @param battery
	 *            百分比电量
	 */
	public void setBattery(float battery) {
		this.battery = battery;
		invalidate();
	}

	public final float getBattery() {
		return battery;
	}

	/**
	 * 改变文本颜色
	 * 
	 * @param color
	 *            字体颜色
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 改变文本大小
	 * 
	 * @param size
	 *            文本大小
	 */
	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// One PaddingInsets is kept and refreshed from the view's padding on every draw, so
		// padding changed after the first draw still takes effect.
		if (padding == null) {
			padding = new PaddingInsets(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
		} else {
			padding.left = getPaddingLeft();
			padding.top = getPaddingTop();
			padding.right = getPaddingRight();
			padding.bottom = getPaddingBottom();
		}
		ReadInfoDrawUtils.drawRightAligned(canvas, paint, width, height,
				padding, timeText);

		ReadInfoDrawUtils.drawRightAlignedOffset(canvas, paint, width, height,
				padding, percentText, 0);

		ReadInfoDrawUtils.drawBatteryIcon(canvas, paint, width, height, padding,
				iconWidth, iconHeight, battery);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent: the spec size under AT_MOST or EXACTLY, or the suggested
		// minimum when unspecified.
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
				// Without an exact spec, height is the taller of the font's top-to-bottom extent
				// and the icon, rounded to nearest, plus vertical padding. For example, text 13.2,
				// icon 10 and padding 2+2 give 13 + 4 = 17, which is then capped at specSize under
				// AT_MOST.
				int paddingV = padding.top + padding.bottom;
				FontMetrics metrics = p.getFontMetrics();
				float textHeight = (metrics.bottom - metrics.top);
				if (iconHeight > textHeight) {
					textHeight = iconHeight;
				}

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

}
