package com.baidu.shucheng91.bookread.ndb.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reading settings of the comic and magazine readers, kept in the shared preferences
 * "ndb_settings": the page-turn effect (first option of EffectActivity: 0 none, 1 slide, 2 flip),
 * the screen orientation (second option: 0 follows the sensor, 1 portrait, 2 landscape), the fit
 * mode of the page pictures and the screen mode (hidden title and status bar). An instance keeps
 * the values it read when it was built (and those set through it), so a reader can compare them
 * with a new instance after the settings screen.
 */
public class MagazineSettings {

	public static final String PREFS = "ndb_settings";

	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_SLIDE = 1;
	public static final int EFFECT_FLIP = 2;

	private final SharedPreferences prefs;
	private int effect;
	private int orientation;
	private boolean fitWidth;
	private boolean fitHeight;
	private int screenMode;
	private boolean hideTitle;
	private boolean hideStatusBar;
	private boolean night;

	public MagazineSettings(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		effect = prefs.getInt("effect", EFFECT_FLIP);
		orientation = prefs.getInt("orientation", 0);
		fitWidth = prefs.getBoolean("fit_width", true);
		fitHeight = prefs.getBoolean("fit_height", false);
		screenMode = prefs.getInt("screen_mode", 0);
		hideTitle = prefs.getBoolean("hide_title", false);
		hideStatusBar = prefs.getBoolean("hide_status_bar", false);
		night = prefs.getBoolean("night", false);
	}

	public int getEffectIndex() {
		return effect;
	}

	public int getFirstOption() {
		return getEffectIndex();
	}

	public void setFirstOption(int option) {
		effect = option;
		prefs.edit().putInt("effect", option).apply();
	}

	public int getSecondOption() {
		return getOrientation();
	}

	public void setSecondOption(int option) {
		setOrientation(option);
	}

	/** 0 follows the sensor, 1 portrait, 2 landscape. */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		prefs.edit().putInt("orientation", orientation).apply();
	}

	public boolean isFitWidth() {
		return fitWidth;
	}

	public boolean isFitHeight() {
		return fitHeight;
	}

	public void setFitMode(boolean fitWidth, boolean fitHeight) {
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
		prefs.edit().putBoolean("fit_width", fitWidth).putBoolean("fit_height", fitHeight).apply();
	}

	public int getScreenMode() {
		return screenMode;
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	public boolean isHideStatusBar() {
		return hideStatusBar;
	}

	public void setScreenMode(int mode, boolean hideTitle, boolean hideStatusBar) {
		screenMode = mode;
		this.hideTitle = hideTitle;
		this.hideStatusBar = hideStatusBar;
		prefs.edit().putInt("screen_mode", mode).putBoolean("hide_title", hideTitle)
				.putBoolean("hide_status_bar", hideStatusBar).apply();
	}

	public boolean isNightMode() {
		return night;
	}

	public void setNightMode(boolean night) {
		this.night = night;
		prefs.edit().putBoolean("night", night).apply();
	}
}
