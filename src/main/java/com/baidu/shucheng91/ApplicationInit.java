/*
 * Sets up the whole app when its process starts: it stores the context and package name in static
 * fields, starts a background task, sets up file paths and the toast and logging helpers, and
 * initializes the Frontia and library contexts. Other classes reach shared state through its
 * static fields and accessors. That state includes the server URLs, the favorite list and current
 * favorite, and the note colors and drawables. loadBitmap decodes resources through the stored
 * appContext, so it works only after onCreate has run.
 */
package com.baidu.shucheng91;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.config.AppConfig;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.LibContext;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.app.SuperApplication;

import java.util.ArrayList;

/**
 * 初始化工作
 */
public class ApplicationInit extends SuperApplication {

	/**
	 * Built when the application object is constructed and started once in onCreate; an AsyncTask
	 * instance throws IllegalStateException if execute is called a second time.
	 */
	private AsyncTask<String, Integer, Boolean> initTask = new InitTask(this);
	/**
	 * Assigned in onCreate; loadBitmap dereferences it, so calling loadBitmap before onCreate
	 * throws inside the try and returns null.
	 */
	public static Context appContext;
	public static String sessionToken;
	public static String packageName;
	public static String userAgent = null;
	public static String deviceIdPlaceholder = "00000000";
	public static String channelId = null;
	public static String versionName = null;
	public static String dataPath = null;
	public static String backupServerUrl = "http://archive.books.example/";
	public static String serviceServerUrl = "http://api.books.example/";
	public static String panda3gServerUrl = "http://mobile.books.example/";
	/**
	 * Process-wide and set only through the static setters; the getters return the stored list and
	 * record themselves, not copies, and both are null until they are set.
	 */
	private static ArrayList<ReadRecord> favoriteList;
	private static ReadRecord currentFavorite;
	/**
	 * The five colors line up by index with the five entries of noteColorNames; noteDrawables has
	 * a sixth, gray entry with no matching color.
	 */
	private static int[] noteColors = { Color.rgb(0xf6, 0x2d, 0x2b),
			Color.rgb(0xea, 0xe0, 0x37), Color.rgb(0x2b, 0xf3, 0xf6),
			Color.rgb(0x44, 0xea, 0x37), Color.rgb(0x77, 0x37, 0xea) };
	private static String[] noteColorNames = { "RGB(246,45,43)",
			"RGB(234,224,55)", "RGB(43,243,246)", "RGB(68,234,55)",
			"RGB(119,55,234)" };
	private static int[] noteDrawables = { R.drawable.note_red,
			R.drawable.note_yellow, R.drawable.note_blue,
			R.drawable.note_green, R.drawable.note_purple, R.drawable.note_gray };

	public static boolean debugEnabled = true;
	public static boolean crashReportEnabled = true;
	public static boolean offlineMode = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getBaseContext();
		packageName = getPackageName();
		// The task runs asynchronously, so its work may overlap with the path and helper setup
		// below.
		initTask.execute();
		// 初始化文件路径
		FileResolver.setPackageName(packageName);
		FileResolver.setRootPath(AdaptConfig.getInstance().getRootPath());
		FileResolver.initPaths();

		// 初始化Toast
		ToastUtil.init();
		DeviceInfo.getInstance();
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		LibContext.init(appContext);
		// ErrorLogger.init runs only while AppConfig reports itself as not yet initialized.
		if (!AppConfig.getInstance().isInitialized()) {
			ErrorLogger.init();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static ArrayList<ReadRecord> getFavoriteList() {
		return favoriteList;
	}

	public static void setFavoriteList(ArrayList<ReadRecord> favoriteList) {
		ApplicationInit.favoriteList = favoriteList;
	}

	public static ReadRecord getCurrentFavorite() {
		return currentFavorite;
	}

	public static void setCurrentFavorite(ReadRecord currentFavorite) {
		ApplicationInit.currentFavorite = currentFavorite;
	}

	public static int[] getNoteColors() {
		return noteColors;
	}

	public static int[] getNoteDrawables() {
		return noteDrawables;
	}

	/**
	 * 加载图片，失败时返回null
	 */
	public static Bitmap loadBitmap(int resId) {
		// Stays null when decoding fails: decodeResource itself returns null for undecodable data,
		// and any Exception is logged and leaves the null.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeResource(appContext.getResources(),
					resId, opt);
		} catch (Exception e) {
			ErrorLogger.error(e);
		}
		return bitmap;
	}

}
