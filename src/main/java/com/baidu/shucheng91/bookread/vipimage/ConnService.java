/*
 * Bound service that hands every client its ConnServiceBinder, built over this service, as the
 * IConnService binder. onCreate only caches the AppSettings singleton; the client callback starts
 * as null.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.setting.AppSettings;

public class ConnService extends Service {
	
	AppSettings settings;
	IVipImageClient clientCallback = null;
	HistoryDb favoriteManager = new HistoryDb();
	IConnService.Stub binder = new ConnServiceBinder(this);

	@Override
	public void onCreate() {
		settings = AppSettings.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("ConnSerivce", "begin to bind");
		return binder;
	}
}
