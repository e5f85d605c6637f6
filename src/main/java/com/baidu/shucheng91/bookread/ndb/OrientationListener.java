/*
 * Turns sensor readings into an orientation setting stored in ComicActivity.settings: a strong Y
 * reading selects 1, and otherwise a strong X reading selects 2.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 重力感应监听
 * 
 */
final class OrientationListener implements SensorEventListener {

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float fX = event.values[0];// 左右倾斜
		float fY = event.values[1];// 前后倾斜

		// A reading counts only when its magnitude is strictly between 7 and 10, and Y is checked
		// first. Readings in neither band leave the setting unchanged; for example x 8, y 2 sets
		// 2, and x 8, y 8 sets 1.
		if ((fY > 7 && fY < 10) || (fY > -10 && fY < -7)) {
			// 竖屏
			ComicActivity.settings.setOrientation(1);
		} else if ((fX > 7 && fX < 10) || (fX > -10 && fX < -7)) {
			// 横屏
			ComicActivity.settings.setOrientation(2);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
