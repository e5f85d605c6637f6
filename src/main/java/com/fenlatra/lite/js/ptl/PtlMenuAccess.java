/*
 * Lets a web page change the top bar menu and reload the page. showmenu and reloadurl parse their
 * JSON on the calling thread, then post a ShowMenuTask or ReloadUrlTask to a Handler, so the view
 * work runs on that Handler's thread. destroy nulls every field: calls arriving later skip the
 * post, and tasks already queued check each field and do nothing.
 */
package com.fenlatra.lite.js.ptl;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.JavascriptInterface;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.ui.menu.ShopMenuFragment;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.MenuAccess;
import com.fenlatra.lite.widget.topbar.TopMenuItem;
import com.fenlatra.lite.widget.topbar.TopBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PtlMenuAccess extends MenuAccess {

	private FragmentManager mFragmentManager;
	private TopBar mTopBar;
	private WebStrip mWebStrip;
	private Handler mHandler;

	public PtlMenuAccess(FragmentManager manager, TopBar topBar,
			WebStrip webStrip) {
		mFragmentManager = manager;
		mTopBar = topBar;
		mWebStrip = webStrip;
		// The no-argument Handler binds to the Looper of the constructing thread, and the posted
		// tasks run there, so construct this object on the thread that owns the views.
		mHandler = new Handler();
	}

	@Override
	@JavascriptInterface
	public void showmenu(String strJsonParams) {
		try {
			JSONObject params = new JSONObject(strJsonParams);
			int type = 0;
			if (!params.isNull("type")) {
				type = params.getInt("type");
			}
			String url = "";
			if (!params.isNull("url")) {
				url = params.getString("url");
			}
			if (mHandler != null) {
				// Type 0 keeps the top bar hidden and any other type shows it; for example,
				// {"type":2,"url":"u"} posts item (2, "u") with showTopBar true.
				mHandler.post(new ShowMenuTask(new TopMenuItem(type, url),
						type != 0));
			}
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}

	/**
	 * JS调用: 重新加载url
	 */
	@Override
	@JavascriptInterface
	public void reloadurl(String strJsonParams) {
		try {
			JSONObject param = new JSONObject(strJsonParams);
			String url = "";
			if (!param.isNull("url")) {
				url = param.getString("url");
			}
			if (mHandler != null) {
				mHandler.post(new ReloadUrlTask(url));
			}
		} catch (JSONException e) {
			ErrorLogger.e(e);
		}
	}

	@Override
	public void destroy() {
		mFragmentManager = null;
		mTopBar = null;
		mWebStrip = null;
		mHandler = null;
	}

	final class ReloadUrlTask implements Runnable {
		private String url;

		public ReloadUrlTask(String url) {
			this.url = url;
		}

		@Override
		public final void run() {
			if (mFragmentManager != null) {
				Fragment shop = mFragmentManager
						.findFragmentByTag("shop");
				// A dialog tagged "shop" is closed before loading, with state loss allowed so the
				// dismiss still happens after the activity has saved its state.
				if (shop != null && shop instanceof ShopMenuFragment) {
					((ShopMenuFragment) shop).dismissAllowingStateLoss();
				}
			}
			if (mWebStrip != null) {
				mWebStrip.loadUrl(this.url);
			}
		}

	}

	final class ShowMenuTask implements Runnable {
		private TopMenuItem menuItem;
		private boolean showTopBar;

		public ShowMenuTask(TopMenuItem item, boolean showTopBar) {
			menuItem = item;
			this.showTopBar = showTopBar;
		}

		@Override
		public final void run() {
			if (mTopBar != null) {
				mTopBar.setMenuItem(menuItem);
				mTopBar.setShowTopBar(showTopBar);
			}
		}

	}
}
