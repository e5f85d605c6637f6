package com.baidu.shucheng91.bookread.ndb.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reading settings of the comic and magazine readers, kept in the shared preferences
 * "ndb_settings": the page-turn effect (first option of EffectActivity: 0 none, 1 slide, 2 flip),
 * the screen orientation (second option: 0 follows the sensor, 1 portrait, 2 landscape), the fit
 * mode of the page pictures and the screen mode (hidden title and status bar).
 */
public class MagazineSettings {

	public static final String PREFS = "ndb_settings";

	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_SLIDE = 1;
	public static final int EFFECT_FLIP = 2;

	private final SharedPreferences prefs;

	public MagazineSettings(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public int getEffectIndex() {
		return prefs.getInt("effect", EFFECT_FLIP);
	}

	public int getFirstOption() {
		return getEffectIndex();
	}

	public void setFirstOption(int option) {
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
		return prefs.getInt("orientation", 0);
	}

	public void setOrientation(int orientation) {
		prefs.edit().putInt("orientation", orientation).apply();
	}

	public boolean isFitWidth() {
		return prefs.getBoolean("fit_width", true);
	}

	public boolean isFitHeight() {
		return prefs.getBoolean("fit_height", false);
	}

	public void setFitMode(boolean fitWidth, boolean fitHeight) {
		prefs.edit().putBoolean("fit_width", fitWidth).putBoolean("fit_height", fitHeight).apply();
	}

	public int getScreenMode() {
		return prefs.getInt("screen_mode", 0);
	}

	public boolean isHideTitle() {
		return prefs.getBoolean("hide_title", false);
	}

	public boolean isHideStatusBar() {
		return prefs.getBoolean("hide_status_bar", false);
	}

	public void setScreenMode(int mode, boolean hideTitle, boolean hideStatusBar) {
		prefs.edit().putInt("screen_mode", mode).putBoolean("hide_title", hideTitle)
				.putBoolean("hide_status_bar", hideStatusBar).apply();
	}

	public boolean isNightMode() {
		return prefs.getBoolean("night", false);
	}

	public void setNightMode(boolean night) {
		prefs.edit().putBoolean("night", night).apply();
	}
}
