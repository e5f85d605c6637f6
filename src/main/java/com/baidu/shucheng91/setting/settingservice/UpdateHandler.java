/*
 * Runs the ping loop: each message pings the registered client and posts the next one while
 * service.updating is true. With no client it retries after 3 s, and after a ping, whether it
 * succeeded or threw, it waits 60 s. Once updating is false nothing is posted and the loop ends.
 */
package com.baidu.shucheng91.setting.settingservice;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

final class UpdateHandler extends Handler {
	final ModeSetService service;

	UpdateHandler(ModeSetService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		try {
			Log.i("ModeService", "updateSL");
			if (this.service.updating) {
				if (this.service.modeClient == null) {
					Log.i("ModeService", "client is null");
					sendEmptyMessageDelayed(0, 3000L);
				} else {
					// If ping throws, the catch below reschedules the next ping.
					this.service.modeClient.ping();
					sendEmptyMessageDelayed(0, 60000L);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			if (this.service.updating) {
				sendEmptyMessageDelayed(0, 60000L);
			}
		}
	}
}
