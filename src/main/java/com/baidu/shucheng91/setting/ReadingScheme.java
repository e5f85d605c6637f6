/*
 * Holds one reading scheme's look: name, background as image or color, text and highlight colors,
 * paddings, font and texture settings, update time, touch points and text scale. SchemeLoader
 * fills it from bundled asset config or a scheme folder; the object itself does no parsing or
 * checking. Creating one reads a string resource through ApplicationInit.appContext, so that
 * context must be set first.
 */
package com.baidu.shucheng91.setting;

import android.graphics.PointF;

import com.baidu.shucheng91.ApplicationInit;
import com.melmemex.zhuishu.R;

public final class ReadingScheme {

	private String schemeName;

	/**
	 * SchemeLoader sets 1 when a background image is given and 2 when the config says "null";
	 * loadSchemeFromDir reads an image line only for 1.
	 */
	private int backgroundType = 1;

	private String backgroundImage;

	private int backgroundColor;

	private int textColor;

	private int highlightColor;

	private int paddingTop;

	private int paddingBottom;

	private int paddingLeft;

	private int paddingRight;

	private String fontFamily;

	private String backgroundTexture;

	private String fontFilePath;
	
	private long updateTime;
	
	private String schemeDirectory;

	private String fontStyleName = ApplicationInit.appContext.getString(R.string.string_defaule); 
	
	private float[] textScale  = {0f, 0f};  
	
	
	/**
	 * Initial down and up points, kept until setTouchPoints replaces them.
	 */
	private PointF[] touchPoints = { new PointF(-99999f, -99999f),
			new PointF(-99999f, -99999f) };

	public final String getSchemeName() {
		// Never returns null; an unset name reads as an empty string.
		return (schemeName == null ? "" : schemeName);
	}

	public final void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public final int getBackgroundType() {
		return backgroundType;
	}

	public final void setBackgroundType(int backgroundType) {
		this.backgroundType = backgroundType;
	}

	public final String getBackgroundImage() {
		return backgroundImage;
	}

	public final void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public final int getHighlightColor() {
		return highlightColor;
	}

	public final void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public final void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public final void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public final void setFontStyleName(String fontStyleName) {
		this.fontStyleName = fontStyleName;
	}

	public final void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public final void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public final void setBackgroundTexture(String backgroundTexture) {
		this.backgroundTexture = backgroundTexture;
	}

	public final void setFontFilePath(String fontFilePath) {
		this.fontFilePath = fontFilePath;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final void setSchemeDirectory(String schemeDirectory) {
		this.schemeDirectory = schemeDirectory;
	}

	public final float[] getTextScale() {
		// Callers get a copy of the array, but setTextScale stores the caller's own array.
		return textScale.clone();
	}

	public final void setTextScale(float[] textScale) {
		// A null argument is ignored and the current value stays.
		if(null != textScale) this.textScale = textScale;
	}

	public final PointF[] getTouchPoints() {
		// The clone is shallow: the PointF objects are shared, so changing one's x or y changes
		// this scheme's point.
		return touchPoints.clone();
	}

	public final void setTouchPoints(PointF[] touchPoints) {
		if(null != touchPoints) this.touchPoints = touchPoints;
	} 
}
