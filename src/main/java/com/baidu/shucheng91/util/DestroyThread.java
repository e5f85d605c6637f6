/*
 * Background thread that releases the ActionRepeatController singleton once checks stop. Under
 * LOCK it samples idleTimeout and then sleeps that many milliseconds. When a later sample is not
 * larger than the last one, meaning no check ran in between, it nulls the instance and ends.
 */
package com.baidu.shucheng91.util;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class DestroyThread extends Thread {
	
	final ActionRepeatController owner;
	
	DestroyThread(ActionRepeatController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (ActionRepeatController.instance == null) {
			return;
		}
		long long1 = -1L;
		ErrorLogger.debug("startDestoryThread begin");
		while (true) {
			synchronized (ActionRepeatController.LOCK) {
				// The first pass only records the value; only later passes can release the
				// instance.
				if (long1 == -1L) {
					long1 = ActionRepeatController.instance.idleTimeout;
				} else if (ActionRepeatController.instance.idleTimeout > long1) {
					long1 = ActionRepeatController.instance.idleTimeout;
				} else {
					ErrorLogger
							.debug("ViewActionRepeatControllor INSTANCE release !");
					long1 = 0;
					ActionRepeatController.instance = null;
				}
			}
			// Release sets long1 to 0, which ends the loop here, outside the lock.
			if (long1 <= 0) {
				break;
			}
			try {
				Thread.sleep(long1);
			} catch (InterruptedException e) {
				ErrorLogger.error(e);
			}
		}
		ErrorLogger.debug("startDestoryThread end");
	}
}
