package com.baidu.shucheng91.preread.menu;

import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

public final class PreReadTabPrefs {

	/** Check whether the <b>First</b> tab is activated */
	public static boolean isFirstTab() {
		// True also when no index was ever stored, since the default is 0.
		return getLastPreReadTabIndex() == 0;
	}

	/** @return the index of the most recently activated tab */
	public static int getLastPreReadTabIndex() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("bare_setup", 0);
		return prefs.getInt("LastPreReadTabIndex", 0);
	}

	/** 
	 * Stores the index of the most recently activated tab.
	 * @param tabIndex Position of the tab
	 */
	public static void setLastPreReadTabIndex(int tabIndex) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		SharedPreferences.Editor e = ApplicationInit.appContext.getSharedPreferences("bare_setup", 0).edit();
		e.putInt("LastPreReadTabIndex", tabIndex);
		e.commit();
	}
}
