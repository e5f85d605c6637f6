/*
 * Bridges JavaScript calls from a web page to native upgrade, user-guide and reading-history
 * features. The update check and `appupdate` both compare the cached `UpgradeInfo` for this
 * package against the running version name. When nothing cached differs, `appupdate` shows
 * progress and runs an asynchronous loader through the template fragment; its callbacks hide the
 * progress and then either post an upgrade action or show a toast. `startUpgrade` installs an
 * already downloaded apk or hands a download record to the fragment. `destroy` nulls the shared
 * activity and fragment references, which most entry points test before acting.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.stats.event.StatHelper;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.c.helper.ItemCacheOps;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.storage.UpgradeInfo;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.ui.history.HistoryFragment;
import com.fenlatra.lite.ui.main.UpgradeCheckAsyncTaskLoader;
import com.fenlatra.lite.webkit.js.UpgradeAccess;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//来自网页的js调用此类对应的本地功能
public class PtlUpgradeAccess extends UpgradeAccess {

	/**
	 * Progress, upgrade and lead actions need this to be a `BaseActivity`; for any other activity
	 * they silently do nothing.
	 */
	Activity mActivity;

	FragmentManager mFragmentManager;

	private TemplateFragment mTemplateFragment;

	public PtlUpgradeAccess(Activity activity, TemplateFragment templateFragment, FragmentManager fm) {
		mActivity = activity;
		mTemplateFragment = templateFragment;
		mFragmentManager = fm;
	}

	@Override
	@JavascriptInterface
	public String getupdateinfo() {
		//判断有没有新版本
		UpgradeInfo upgradeInfo = ItemCacheOps.getUpgradeInfo(DeviceInfo.getInstance().getPackageName());
		String newVersion;
		String nowVersion;

		Map<String, String> params = new HashMap<String, String>();
		nowVersion = DeviceInfo.getInstance().getVersionName();
		params.put("NowVersion", nowVersion);
		// Only equality is tested, not order, so any non-empty cached version differing from the
		// current one is reported, even an older one. With current "2.1" and nothing cached, the
		// result is {"NowVersion":"2.1","NewVersion":""}.
		if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getVersion()) && !upgradeInfo.getVersion().equals(nowVersion)) {
			newVersion = upgradeInfo.getVersion();
			params.put("NewVersion", newVersion);
		} else {
			// An empty string, rather than an absent key, tells the page there is no new version.
			params.put("NewVersion","");
		}

		JSONObject json = new JSONObject(params);
		return json.toString();
	}

	@Override
	@JavascriptInterface
	public void appupdate() {
		UpgradeInfo upgradeInfo = ItemCacheOps.getUpgradeInfo(DeviceInfo.getInstance().getPackageName());
		// Same test as `getupdateinfo`; a cached hit skips the network check entirely.
		if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getVersion())
				&& !upgradeInfo.getVersion().equals(DeviceInfo.getInstance().getVersionName())) {
			showUpgrade(upgradeInfo);
		} else {
			// Progress shown here is hidden in `onLoadFinished`.
			showWait();
			startUpgradeCheckLoader();
		}
	}

	private void showWait() {
        if (mActivity == null || !(mActivity instanceof BaseActivity)) {
            return;
        }

        ((BaseActivity) mActivity).showProgress();
	}

	private void hideWait() {
        if (mActivity == null || !(mActivity instanceof BaseActivity)) {
            return;
        }

        ((BaseActivity) mActivity).hideProgress();
	}

	class UpgradeLoaderCallbacks implements LoaderManager.LoaderCallbacks<UpgradeInfo> {
		@Override
		public final void onLoadFinished(Loader<UpgradeInfo> loader, UpgradeInfo data) {
			UpgradeInfo info = data;
			hideWait();
			// Unlike the cached check, a null or empty loaded version still counts as different
			// from the current version and leads to `showUpgrade`.
			if (info != null && !TextUtils.equals(info.getVersion(), DeviceInfo.getInstance().getVersionName())) {
				showUpgrade(info);
			} else {
				// When no differing version arrives, the toast wording depends on whether the
				// network is connected.
				if (DownloadFileNames.isNetworkConnected()) {
					ToastUtil.show(R.string.lite_network_error);
				} else {
					ToastUtil.show(R.string.lite_network_off);
				}
			}
		}

		@Override
		public final Loader<UpgradeInfo> onCreateLoader(int id, Bundle args) {
			return new UpgradeCheckAsyncTaskLoader(mActivity);
		}

		@Override
		public final void onLoaderReset(Loader<UpgradeInfo> loader) {
		}
	}

	private void showUpgrade(UpgradeInfo info) {
        if (mActivity == null || !(mActivity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) mActivity).postAction(new UpgradeRunnable(this, info));
	}

	final void startUpgrade(UpgradeInfo info) {
        // The local path is built only from the app name and version, so a repeated upgrade to the
        // same version finds the earlier apk and installs it without downloading again.
        DownloadRecord record = toDownloadRecord(info);
        String localPath = record.getLocalPath();
        if (new File(localPath).exists()) {
            CommonUtils.installApk(mActivity, localPath);
        } else {
            if (mTemplateFragment != null) {
                mTemplateFragment.notifyDownload(record);
            }
        }
	}

	private void startUpgradeCheckLoader() {
        if (mTemplateFragment != null) {
            LoaderManager lm = mTemplateFragment.getLoaderManager();
            // A fixed id keeps a single upgrade-check loader. Restarting an existing loader forces
            // a fresh load with new callbacks, where `initLoader` could reuse its previous result.
            int loaderId = 5;
            Loader<UpgradeInfo> loader = lm.getLoader(loaderId);
            if (loader != null) {
                lm.restartLoader(loaderId, null, new UpgradeLoaderCallbacks());
            } else {
                lm.initLoader(loaderId, null, new UpgradeLoaderCallbacks());
            }
        }
	}

	private DownloadRecord toDownloadRecord(UpgradeInfo info) {
		String url = info.getDownloadUrl();
		// For example, app name "Reader" and version "2.1" give the name "Reader_2.1" and the path
		// resolved from "download/Reader_2.1.apk".
		String name = ApplicationInit.appContext.getString(R.string.lite_app_name) + "_" + info.getVersion();
        String localPath = FileResolver.resolvePath("download/" + name + ".apk");
		int type = 2;
		return new DownloadRecord(url, name, type, localPath);
	}

	@Override
	@JavascriptInterface
    public void userlead() {
        if (mActivity == null || !(mActivity instanceof BaseActivity)) {
            return;
        }

        ((BaseActivity) mActivity).postAction(new ShowLeadRunnable(this));
	}

	@Override
	public void destroy() {
		mActivity = null;
		mTemplateFragment = null;
		mFragmentManager = null;
	}

	@Override
	@JavascriptInterface
	public void readhistory() {
        // Logs the statistics event before opening the history screen on the template fragment's
        // stack.
        if (mActivity != null && mTemplateFragment != null) {
            StatHelper.onEvent(mActivity, 20001, null);
            HistoryFragment hf = new HistoryFragment();
            hf.setTemplateFragment(mTemplateFragment);
            mTemplateFragment.pushFragment(hf);
        }
	}

}
