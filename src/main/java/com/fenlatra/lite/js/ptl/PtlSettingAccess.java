/*
 * Backs the settings page's JavaScript bridge. It reports and clears the cache, clears reading
 * history, and keeps a small key-value store with optional expiry in AppSettings. Calls coming
 * from the page are not handled directly. Dialogs and follow-up work are posted to the
 * BaseActivity through postAction. A confirmed clear then runs a task that finishes by loading a
 * JavaScript callback into the WebStrip, so the page learns the work is done. Once destroy has
 * run, the activity and strip are null and every path quietly does nothing.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.cache.CacheCleaner;
import com.fenlatra.lite.c.helper.ReaderInitializer;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.SettingAccess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//来自网页的js调用此类对应的本地功能
public class PtlSettingAccess extends SettingAccess {

	/**
	 * Package-visible so the dialog listeners in this package can check and use it.
	 */
	Activity mActivity;

	private WebStrip mWebStrip;

	public PtlSettingAccess(Activity activity, WebStrip webstrip) {
		mActivity = activity;
		mWebStrip = webstrip;
	}


	private static final int REPEATDISABLEINMILLISECOND = 300;
	/**
	 * clearcache and clearhistory share this single id when passed to the range check, so they
	 * gate on the same key.
	 */
	private static final int ACTIONID = PtlSettingAccess.class.hashCode();

	@Override
	@JavascriptInterface
	public String getcacheinfo() {
		CacheCleaner cacheCleaner = CacheCleaner.getInstance();
		String size = cacheCleaner.formatCacheSize();
		// The result is a JSON object with one field, "CacheSize", holding the formatted size.
		return getJSONCacheInfo(size);
	}

	private String getJSONCacheInfo(String cacheinfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CacheSize", cacheinfo);

		JSONObject jd = new JSONObject(params);
		return jd.toString();
	}

	@Override
	@JavascriptInterface
	public void clearcache() {
		// The dialog is only posted when CommonUtils.matchesRange returns true for this id and the
		// 300 ms window.
		if (CommonUtils.matchesRange(ACTIONID, REPEATDISABLEINMILLISECOND)) {
			if (mActivity == null || !(mActivity instanceof BaseActivity)) {
				return;
			}
			((BaseActivity) mActivity).postAction(new ShowClearCacheDialogTask());
		}
	}

	private void showClearCache() {
		DialogBuilder.AlertDialogBuilder dialog = new DialogBuilder.AlertDialogBuilder(mActivity);
		dialog.setMessage(R.string.lite_tip_clear_cache);
		// Confirming posts ClearCacheTask through ConfirmClearCacheListener. Cancelling uses
		// CancelDialogListener, which does nothing.
		dialog.setPositiveButton(R.string.lite_clear_cache, new ConfirmClearCacheListener(this));
		dialog.setNegativeButton(R.string.lite_cancel, new CancelDialogListener(this));
		dialog.show();
	}

	private void jsCallback(String callbackName, String callbackParams) {
		if (mActivity == null || !(mActivity instanceof BaseActivity)) {
			return;
		}
		((BaseActivity) mActivity).postAction(new JsCallbackTask(callbackName, callbackParams));
    }

	@Override
	@JavascriptInterface
	public void clearhistory() {
		if (CommonUtils.matchesRange(ACTIONID, REPEATDISABLEINMILLISECOND)) {
			if (mActivity == null || !(mActivity instanceof BaseActivity)) {
				return;
			}
			((BaseActivity) mActivity).postAction(new ShowClearHistoryDialogTask());
		}
	}

	private void showClearHistory() {
		DialogBuilder.AlertDialogBuilder dialog = new DialogBuilder.AlertDialogBuilder(mActivity);
		dialog.setMessage(R.string.lite_tip_clear_history);
		dialog.setPositiveButton(R.string.lite_clear_history, new PtlSettingClickListener(this));
		dialog.setNegativeButton(R.string.lite_cancel, new PtlSettingCancelListener(this));
		dialog.show();
	}

	/**
	 * Closing happens in finally and only when the database reports it is open. A failure during
	 * open or marking is logged, and the database is still closed if it opened.
	 */
	private void deleteAllHistoryRecord() {
		HistoryDb db = null;
		try {
			db = new HistoryDb();
			db.openDatabase();
			db.markAllHistoryDeleted();
		} catch (Exception e) {
			ErrorLogger.logError(e);
		} finally {
			// The null check covers a constructor that threw before db was assigned.
			if (db != null && db.isDatabaseOpen()) {
				db.closeDatabase();
			}
		}
	}

	private void sendBroadcast() {
		if (mActivity == null || !(mActivity instanceof BaseActivity)) {
			return;
		}
		((BaseActivity) mActivity).postAction(new SendHistoryBroadcastTask());
	}

	@Override
	public void destroy() {
		// After this, every bridge call that needs the activity or strip returns early.
		mActivity = null;
		mWebStrip = null;
	}

	@Override
	@JavascriptInterface
	public String getcache(String info) {
		// params stays empty, so every path that does not return a stored value ends by returning
		// "{}".
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(info);
			// A missing or null "key" falls back to an empty key string.
			String key = "";
			if (!(jsonObject.isNull("key"))) {
				key = jsonObject.getString("key");
			}
			AppSettings appSetting = AppSettings.load();
			// The default of 1 makes a key with no stored expiry count as expired, because 1 ms
			// after the epoch is always in the past. An expiry of 0 means the value never expires.
			long expiretime = appSetting.readLongSetting(key+"__expiretime", 1);
			// Example: a value saved with expiretime 5 at time T is returned until T+300000 ms,
			// and after that the method returns "{}".
			if(expiretime ==0 ||expiretime>System.currentTimeMillis()){
				appSetting = AppSettings.load();
				// A live key with no stored string also yields "{}".
				return appSetting.readStringSetting(key, "{}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jd = new JSONObject(params);
		return jd.toString();
	}

	@Override
	@JavascriptInterface
	public void setcache(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			String key = "";
			String value = "";
			AppSettings appSetting = null;
			if (!(jsonObject.isNull("key"))) {
				key = jsonObject.getString("key");
			}
			if (!(jsonObject.isNull("value"))) {
				value = jsonObject.getString("value");
			}
			long duration = 0;
			if(!(jsonObject.isNull("expiretime"))){
				// "expiretime" is read in minutes. getInt rejects values that are not numbers, and
				// the JSONException is caught below, so nothing is written in that case.
				duration = jsonObject.getInt("expiretime");
			}
			// Example: 5 minutes becomes 5*60*1000 = 300000 ms added to the current time. A
			// duration of 0 is stored as 0, which means no expiry.
			long expiretime = duration==0?0:duration*60*1000+System.currentTimeMillis();

			appSetting = AppSettings.load();
			// The expiry is written before the value, under the key with "__expiretime" appended.
			appSetting.writeLongSetting(key+"__expiretime",expiretime);

			appSetting = AppSettings.load();
			appSetting.writeStringSetting(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void removecache(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			String key = "";
			if (!(jsonObject.isNull("key"))) {
				key = jsonObject.getString("key");
			}
			AppSettings appSetting;

			appSetting = AppSettings.load();
			// Writing 1 as the expiry makes getcache treat the key as expired at once. The string
			// is also blanked.
			appSetting.writeLongSetting(key+"__expiretime",1);

			appSetting = AppSettings.load();
			appSetting.writeStringSetting(key, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted by clearcache so that showClearCache runs on the activity's posted action.
	 */
	class ShowClearCacheDialogTask implements Runnable {
        @Override
        public final void run() {
			showClearCache();
        }
    }

	class ShowClearHistoryDialogTask implements Runnable {
		@Override
		public final void run() {
			showClearHistory();
		}
	}

	/**
	 * The order matters: the cache is cleared first, then the page is notified through
	 * "lite.util.clearcachefinish", then the user is told.
	 */
	class ClearCacheTask implements Runnable {
		@Override
		public final void run() {
					CacheCleaner cacheCleaner = CacheCleaner.getInstance();
					cacheCleaner.clearCache();
					jsCallback("lite.util.clearcachefinish", "");
					ToastUtil.show(R.string.lite_clear_cache_complete);
		}
	}


	/**
	 * Marks all history deleted, re-initialises the reader, broadcasts the history change, and
	 * notifies the page through "lite.util.clearhisfinish". It reuses the cache-clear toast.
	 */
	class ClearHistoryTask implements Runnable {
		@Override
		public final void run() {
					deleteAllHistoryRecord();
					ReaderInitializer.initialize();
					// sendBroadcast posts SendHistoryBroadcastTask, so the broadcasts go out in a
					// later action, after this task ends.
					sendBroadcast();
					jsCallback("lite.util.clearhisfinish", "");
					ToastUtil.show(R.string.lite_clear_cache_complete);
		}
	}

	class SendHistoryBroadcastTask implements Runnable {
		@Override
		public final void run() {
			// Sends two notices: one through BookBroadcasts, and an explicit intent with the shop
			// search history action. The intent is skipped when the activity is null.
			BookBroadcasts.sendHistoryChanged(mActivity);
			Context context = mActivity;
            if (context != null) {
                context.sendBroadcast(new Intent("com.fenlatra.lite.shop.search.HISTORY_CHANGED"));
            }

		}
	}

	class JsCallbackTask implements Runnable {
		private String callbackName;
		private String callbackParams;

		public  JsCallbackTask(String callbackName,String callbackParams){
			this.callbackName = callbackName;
			this.callbackParams = callbackParams;
		}
		@Override
		public final void run() {
			// A null strip, after destroy, drops the callback without error.
			if (mWebStrip != null) {
				// The script URL is built by buildJavaScriptCallBack from the callback name and
				// parameters.
				mWebStrip.loadUrl(buildJavaScriptCallBack(callbackName, callbackParams));
			}
		}
	}


}
