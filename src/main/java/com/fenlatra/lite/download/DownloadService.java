/*
 * Hosts downloads in a service, keeping records and running threads in two maps keyed by a string.
 * It persists records through DownloadDatabase and routes thread events through a main-thread
 * DownloadHandler, and binding hands out the DownloadServerImpl binder built in the constructor.
 * The static helpers take the service explicitly and check for an empty key and a null map, so
 * after onDestroy nulls the maps they return null or do nothing. onDestroy pauses every task
 * before clearing state and closing the database.
 */
package com.fenlatra.lite.download;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlatra.lite.app.SuperService;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends SuperService {
	
	HashMap<String, DownloadRecord> records;
	HashMap<String, DownloadThread> tasks;
	DownloadDatabase database;
	DownloadHandler handler;
	/**
	 * The registered client, set to null in onUnbind.
	 */
	DownloadClient client;
	
	DownloadThread.DownloadListener taskListener;
	
	private DownloadServer.Stub binder;
	
	public DownloadService() {
		super();
		
		// Listener and binder are built in the constructor, before onCreate, and are given this
		// service; the maps, database and handler only exist from onCreate on.
		taskListener = new ServiceDownloadListener(this);
		
		binder = new DownloadServerImpl(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The null check keeps a second database from being created if one is already set.
		if (this.database == null) {
			database = new DownloadDatabase(this.getApplicationContext());
			database.open();
		}
		
		records = new HashMap<String, DownloadRecord>();
		tasks = new HashMap<String, DownloadThread>();
		
		handler = new DownloadHandler();
	}
	
	static void insertRecord(DownloadService service, DownloadRecord record) {
		// The boolean result from the database is discarded.
		service.database.insertRecord(record);
	}
	
	static void updateRecord(DownloadService service, DownloadRecord record) {
		service.database.updateRecord(record);
	}
	
	static DownloadRecord queryRecord(DownloadService service) {
		return service.database.queryRecord();
	}
	
	static void deleteRecord(DownloadService service, DownloadRecord record) {
		service.database.deleteRecord(record);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		if (client != null) {
			client = null;
		}
		// Returning true asks the system to call onRebind when a client binds again after all had
		// unbound.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (tasks != null) {
			for (Map.Entry<String, DownloadThread> entry : tasks.entrySet()) {
				// Every task is paused before tasks is cleared and set to null; helpers called
				// later find the null map and do nothing.
				entry.getValue().pause();
			}
			tasks.clear();
			tasks = null;
		}
		
		if (records != null) {
			records.clear();
			records = null;
		}
		
		if (handler != null) {
			// Removes queued callbacks so none reach listeners after the service is gone.
			handler.cancelAll();
			handler = null;
		}
		
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	// percentage of the download that is done
	static long getProgress(DownloadRecord record) {
		// For example, getDownloadedBytes() = 250 and getTotalBytes() = 1000 give 25. Integer division truncates, and getTotalBytes() of 0
		// gives 0 instead of dividing by zero.
		return record.getTotalBytes() != 0L ? record.getDownloadedBytes() * 100L / record.getTotalBytes() : 0L;
	}
	
	static String getTempPath(DownloadRecord record) {
		// String.valueOf turns a null getPath() into the text "null", so this never returns null.
		return new StringBuilder(String.valueOf(record.getPath())).append(".tmp").toString();
	}
	
	static DownloadRecord getRecord(DownloadService service, String key) {
		// Returns null for an empty key, a missing or empty map, or an unknown key.
		return !TextUtils.isEmpty(key) && service.records != null && !service.records.isEmpty() ? service.records.get(key) : null;
	}
	
	static void putRecord(DownloadService service, String key, DownloadRecord record) {
		if (!TextUtils.isEmpty(key) && service.records != null) {
			// put replaces any earlier record stored under the same key.
			service.records.put(key, record);
		}
	}
	
	static void removeRecord(DownloadService service, String key) {
		if (!TextUtils.isEmpty(key) && service.records != null) {
			service.records.remove(key);
		}
	}
	
	static DownloadThread getTask(DownloadService service, String key) {
		return !TextUtils.isEmpty(key) && service.tasks != null && !service.tasks.isEmpty() ? service.tasks.get(key) : null;
	}
	
	static void putTask(DownloadService service, String key, DownloadThread task) {
		if (!TextUtils.isEmpty(key) && service.tasks != null) {
			service.tasks.put(key, task);
		}
	}
	
	static void removeTask(DownloadService service, String key) {
		if (!TextUtils.isEmpty(key) && service.tasks != null) {
			service.tasks.remove(key);
		}
	}

	/** Same as {@link #getRecord(DownloadService, String)}. */
	static DownloadRecord findRecord(DownloadService service, String key) {
		return getRecord(service, key);
	}

	/** Same as {@link #queryRecord(DownloadService)}. */
	static DownloadRecord pollRecord(DownloadService service) {
		return queryRecord(service);
	}

	/** Same as {@link #insertRecord(DownloadService, DownloadRecord)}. */
	static void addRecord(DownloadService service, DownloadRecord record) {
		insertRecord(service, record);
	}

	/** Same as {@link #updateRecord(DownloadService, DownloadRecord)}. */
	static void persistRecord(DownloadService service, DownloadRecord record) {
		updateRecord(service, record);
	}

	/** Same as {@link #getTempPath(DownloadRecord)}. */
	static String getFilePath(DownloadRecord record) {
		// Returns the .tmp path too, not the finished file's path.
		return getTempPath(record);
	}

	/** Same as {@link #getTask(DownloadService, String)}. */
	static DownloadThread findTask(DownloadService service, String key) {
		return getTask(service, key);
	}
}
