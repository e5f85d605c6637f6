/*
 * Sends orientation messages to CartoonOnlineActivity's handler from accelerometer readings. A y
 * reading between 7 and 10 in size sends 2; otherwise an x reading in that range sends 1. Because
 * y is checked first, (8, 8) sends 2, (9, 1) sends 1, and (5, 5) sends nothing.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeListener implements SensorEventListener {
	
	@Override
	public final void onAccuracyChanged(Sensor sensor,
			int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float alpha = 0.0F;
		float beta = 0.0F;

		alpha = event.values[0];
		beta = event.values[1];
		// gravity along the y axis: upright (message 2); along the x axis: sideways (message 1)
		if (((beta > 7.0F) && (beta < 10.0F))
				|| ((beta > -10.0F) && (beta < -7.0F))) {
			CartoonOnlineActivity.handlerHolder.sendMessage(2);
		} else if (((alpha > 7.0F) && (alpha < 10.0F))
				|| ((alpha > -10.0F) && (alpha < -7.0F))) {
			CartoonOnlineActivity.handlerHolder.sendMessage(1);
		}

	}

}
