/*
 * Maps a scrolling speed to a delay and reads the saved speed from the "Rolling" preferences.
 */
package com.baidu.shucheng91.bookread.text.rolling;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;

// 有关滚屏的参数
public final class RollingPrefs {

	// 根据滚屏速度返回延时参数
	public static long getDelayForSpeed(int speed) {
		// Example: speed 250 gives (500 - 250) * 100 = 25000.
		return (500 - speed) * 100;
	}

	// 得到保存的速度
	public static int getSavedSpeed() {
		// Returns 250 when no speed has been saved yet; RollingController.setSpeed writes this
		// key.
		return ApplicationInit.appContext.getSharedPreferences("Rolling",
				Context.MODE_PRIVATE).getInt("rollingSpeed", 250);
	}
}
