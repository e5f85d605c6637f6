/*
 * Bound service that keeps pinging the client registered through its binder, with UpdateHandler
 * running the schedule. onBind starts the loop only while updating is false. stopUpdates and
 * onDestroy clear the flag, and the handler then stops rescheduling at its next message.
 */
package com.baidu.shucheng91.setting.settingservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ModeSetService extends Service{

	ModeClient modeClient = null;

	private ActivityManager activityManager = null;

	boolean updating = false;
	ModeService.Stub binder = new ModeClientBinder(this);
	
	@Override
	public void onStart(Intent intent, int startId) {
	}

	private Handler handler = new UpdateHandler(this);
	@Override
	public void onDestroy()
	{
		Log.i("ModeSetService","destroy");//是否执行了  onDestroy();
		
		updating = false;
	}
	@SuppressWarnings("deprecation")
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ModeSetService","start");//是否执行了onBind();
		
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		if (!updating) {
			updating = true;
			// The first check runs after 500 ms, and a bind while updating is already true posts
			// nothing more.
			handler.sendEmptyMessageDelayed(0, 500L);
		}
		return binder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.i("rebind","rebind");
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.i("onUnbind","onUnbind");
		// Returning true makes the system call onRebind rather than onBind for later binds, so
		// those binds do not restart the loop.
		return true;
	}
}
