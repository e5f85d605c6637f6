/*
 * Preview panel that renders two sample paragraphs with the reader's current typography. The attrs
 * constructor copies font size, spacing, bold, italic, underline, colour and background from
 * AppSettings. onDraw lays each paragraph out with a TextTypesetter sized to the view width minus
 * content insets and draws it character by character. It advances a running baseline, drawY,
 * across line breaks and the paragraph gap. In any draw mode other than 0, the header and footer
 * bands are reserved and drawing stops once the baseline passes the computed bottom.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.color.TextTypefaceManager;
import com.baidu.shucheng91.common.ContentInsets;
import com.melmemex.zhuishu.R;

public class TextDemoPanel extends View {
	private char[] firstLineChars;
	private char[] secondLineChars;
	private boolean boldEnabled;
	private boolean underlineEnabled;
	private int textSize;
	private int verticalSpacing;
	private int horizontalSpacing;
	private int startOffset;
	private int paperStyle;
	private int drawMode;
	private AppSettings settings;
	private float drawY;
	private Bitmap backgroundBitmap;
	private float startY;
	private boolean paddingEnabled;
	private Context context;
	private Paint textPaint;

	public TextDemoPanel(Context context) {
		super(context);
		textSize = 20;
		verticalSpacing = 10;
		horizontalSpacing = 0;
		startOffset = 20;
		textPaint = new Paint(1);
		startY = 0.0F;
		drawY = 0.0F;
		underlineEnabled = false;
		boldEnabled = false;
		paperStyle = 0;
		drawMode = 0;
		firstLineChars = null;
		secondLineChars = null;
		backgroundBitmap = null;
		paddingEnabled = false;
		this.context = context;
		settings = AppSettings.getInstance();
		firstLineChars = getResources().getString(R.string.lite_app_name).toCharArray();
		secondLineChars = getResources().getString(R.string.demo_line2).toCharArray();
	}

	/**
	 * Both constructors load settings and the sample text, which onDraw reads; only this one
	 * applies the stored reading settings to the paint.
	 */
	public TextDemoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 20;
		verticalSpacing = 10;
		horizontalSpacing = 0;
		startOffset = 20;
		boldEnabled = false;
		underlineEnabled = false;

		textPaint = new Paint(1);
		startY = 0.0F;
		drawY = 0.0F;
		firstLineChars = null;
		secondLineChars = null;
		paperStyle = 0;
		drawMode = 0;
		backgroundBitmap = null;
		paddingEnabled = false;
		this.context = context;

		settings = AppSettings.getInstance();
		// A settings change flagged by needsLayoutReset drops cached typesetting, so later layouts
		// are computed again.
		if (settings.needsLayoutReset()) {
			TextTypesetter.clearTypesetCache();
		}

		firstLineChars = getResources().getString(R.string.lite_app_name)
				.toCharArray();
		secondLineChars = getResources().getString(R.string.demo_line2).toCharArray();
		
		if (backgroundBitmap != null)
			backgroundBitmap = null;

		if (settings.getBackgroundDrawable(this.context) != null
				&& (settings.getBackgroundDrawable(this.context) instanceof BitmapDrawable))
			backgroundBitmap = ((BitmapDrawable) settings.getBackgroundDrawable(this.context))
					.getBitmap();

		paperStyle = settings.getPaperStyle();
		if (settings.getUnderline() != null) {
			underlineEnabled = true;
		} else {
			underlineEnabled = false;
		}

		// The font size level is offset by 12, scaled by scaledDensity and rounded to nearest. For
		// example, level 4 at scaledDensity 2 gives 2 * 16 + 0.5 = 32.5, so 32 px.
		textSize = Float.valueOf(
				getContext().getResources().getDisplayMetrics().scaledDensity
						* (settings.getFontSizeLevel() + 12) + 0.5F).intValue();
		textPaint.setTextSize(textSize);

		verticalSpacing = settings.getVerticalSpacing();
		horizontalSpacing = settings.getHorizontalSpacing();

		if (settings.getBold() != null) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}

		if (settings.getItalic() != null) {
			// A negative skew slants glyphs to the right to imitate italic.
			textPaint.setTextSkewX(-0.3F);
		} else {
			textPaint.setTextSkewX(0.0F);
		}

		textPaint.setColor(settings.getTextColor());
		startY = startOffset;
		return;
	}

	public void setDrawMode(int mode_mask) {
		drawMode = mode_mask;
	}

	public void setDrawPaddingEnable(boolean glue) {
		paddingEnabled = glue;
	}

	/**
	 * Both strings must be non-null; they replace the sample text read by the next onDraw.
	 */
	public void setParagraphData(String firstline, String secondline) {
		firstLineChars = firstline.toCharArray();
		secondLineChars = secondline.toCharArray();
	}

	/**
	 * Changes only the field used for line advance and underline length; unlike setTextsize, this
	 * leaves the paint's size unchanged.
	 */
	public void setTextSize(int pixelsize) {
		textSize = pixelsize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int chapterNameHeight = (int) (ApplicationInit.appContext.getResources()
				.getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
		int readDetailHeight = (int) (ApplicationInit.appContext.getResources()
				.getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		boolean flipMode;
		// Draw mode 0 sets flipMode, which means no chapter-name band at the top, no read-detail
		// band at the bottom and no cut-off, so text may run past the view.
		if (settings.getDrawMode() == 0)
			flipMode = true;
		else
			flipMode = false;

		textPaint.setTypeface(TextTypefaceManager.getTypeface(settings.getFontTypefaceIndex()));

		int drawWidth = getMeasuredWidth();
		// Outside flipMode, displayBottom is the lowest baseline allowed: the height less the
		// read-detail band, the footer and one vertical spacing.
		float displayBottom = getMeasuredHeight() - (flipMode == true ? 0 : readDetailHeight)
				- TextDraw.footerHeight;
		if (flipMode != true) {
			displayBottom -= verticalSpacing;
		}

		Rect contentInsets = new Rect(0, 0, 0, 0);
		if (paddingEnabled) {
			contentInsets = ContentInsets.get();
			ContentInsets.draw(canvas, getMeasuredWidth(), getMeasuredHeight());
		}
		// drawY holds the baseline. It starts below the header (and below the chapter band outside
		// flipMode) plus one text size, so the first line's glyphs sit inside the view.
		drawY = 0 + (flipMode == true ? 0 : chapterNameHeight) + TextDraw.headerHeight;

		drawY += textSize;
		int[] charflags = new int[firstLineChars.length];

		int i;
		for (i = 0; i < charflags.length; i++) {
			charflags[i] = -1;
		}

		TextTypesetter typesetter = new TextTypesetter(//
				textPaint,//
				drawWidth - (contentInsets.left + contentInsets.right),//
				horizontalSpacing//
				);

		typesetter.markDirty();

		StringBuffer sb1 = new StringBuffer(String.valueOf(firstLineChars));
		float[] positions = typesetter.layoutTextWithAlign(//
				sb1,//
				charflags,//
				0//
				);

		for (i = 0; i < firstLineChars.length; i++) {
			// A position no greater than the previous one marks a wrap to a new line, unless the
			// previous character sat at newlineOffset. On a wrap, the finished line gets its
			// underline and the baseline drops by textSize + verticalSpacing. Outside flipMode,
			// the loop ends once the baseline passes displayBottom.
			if ((i != 0) && (positions[i] <= positions[i - 1])
					&& (positions[(i - 1)] != TextTypesetter.newlineOffset)) {
				if (underlineEnabled) {
					canvas.drawLine(TextDraw.indentWidth, 3.0F + drawY,//
							positions[(i - 1)] + textSize, 3.0F + drawY, textPaint);
				}
				drawY += textSize + verticalSpacing;
				if ((flipMode != true) && (drawY > displayBottom)) {
					break;
				}
			}

			// The last character has no following wrap, so the paragraph's final line is
			// underlined here.
			if ((underlineEnabled) && (i == firstLineChars.length - 1)) {
				canvas.drawLine(TextDraw.indentWidth, 3.0F + drawY, positions[i] + textSize,
						3.0F + drawY, textPaint);
			}

			// Positions are relative to the text area, so the left content inset is added back.
			canvas.drawText("" + firstLineChars[i], contentInsets.left + positions[i], drawY,
					textPaint);
		}

		int paragraphMode = settings.getParagraphMode();
		if (paragraphMode == 0) {
			// Shift binds looser than addition, so mode 0 adds 2 * (textSize + verticalSpacing);
			// with 32 and 10 that is 84. Together with the step below, mode 0 leaves two blank
			// lines, mode 1 leaves one and other modes leave none before lineSpacing is added.
			drawY += (textSize + verticalSpacing << 1);
		} else if (paragraphMode == 1) {
			drawY += textSize + verticalSpacing;
		}

		drawY += textSize + verticalSpacing;
		drawY += settings.getLineSpacing();
		int drawhitbuf[] = new int[secondLineChars.length];

		for (i = 0; i < drawhitbuf.length; i++) {
			drawhitbuf[i] = -1;
		}

		StringBuffer sb12 = new StringBuffer(String.valueOf(secondLineChars));
		positions = typesetter.layoutTextWithAlign(sb12, drawhitbuf, 0);

		// The second paragraph is skipped entirely if its first baseline already lies below
		// displayBottom.
		if ((drawY > displayBottom) && (flipMode != true)) {
			return;
		}

		for (i = 0; i < secondLineChars.length; i++) {
			if ((i != 0) && (positions[i] <= positions[i - 1])
					&& (positions[(i - 1)] != TextTypesetter.newlineOffset)) {
				if (underlineEnabled)
					canvas.drawLine(TextDraw.indentWidth, 3.0F + drawY,
							positions[(i - 1)] + textSize, 3.0F + drawY, textPaint);

				drawY += textSize + verticalSpacing;
				if ((flipMode != true) && (drawY > displayBottom)) {
					break;
				}

			}

			if ((underlineEnabled) && (i == secondLineChars.length - 1)) {
				canvas.drawLine(TextDraw.indentWidth, 3.0F + drawY, positions[i] + textSize,
						3.0F + drawY, textPaint);
			}

			canvas.drawText("" + secondLineChars[i], contentInsets.left + positions[i], drawY,
					textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int legalWidth;
		int legalHeight;

		int specModeW = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeW = MeasureSpec.getSize(widthMeasureSpec);

		switch (specModeW) {
		case MeasureSpec.UNSPECIFIED:
			// An unspecified width falls back to 500 px, and an unspecified height falls back to
			// 80 dp.
			legalWidth = 500;
			break;
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
		default:
			legalWidth = specSizeW;
		}

		int specModeH = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

		switch (specModeH) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			legalHeight = specSizeH;
			break;
		default:
			legalHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80,
					getResources().getDisplayMetrics());
		}

		setMeasuredDimension(legalWidth, legalHeight);
	}

	/**
	 * 设置文本大小
	 *
	 * @param size_in_dp
	 *            文本大小，dp值
	 */
	public void setTextsize(int size_in_dp) {
		// Converts dp to pixels with density, rounds to nearest and applies the result to the
		// paint. For example, 16 dp at density 1.5 gives 24.5, so 24 px.
		float metrics = getContext().getResources().getDisplayMetrics().density;
		this.textSize = Float.valueOf((metrics * size_in_dp) + 0.5F)
				.intValue();
		this.textPaint.setTextSize(this.textSize);
	}

	public void setColor(int color) {
		this.textPaint.setColor(color);
	}

	public void setV_spacing(int size_in_pixel) {
		verticalSpacing = size_in_pixel;
	}

	public void setH_spacing(int size_in_pixel) {
		horizontalSpacing = size_in_pixel;
	}

	/**
	 * 设置样式
	 *
	 * @param color
	 *            样式编号
	 */
	public void setBackground(int color) {
		paperStyle = color;
	}
}
