/*
 * Background loader that checks for an app upgrade, reusing the stored record for this package
 * when it is younger than three hours. Otherwise it builds a query URL from device, configuration
 * and session values, fetches an XML reply through the shared request queue and, on a success code
 * of "0", saves and returns a fresh record. onPrepare opens the upgrade store and onRelease closes
 * it, so loadInBackground depends on running between the two.
 */
package com.fenlatra.lite.ui.main;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.config.AppConfig;
import com.baidu.shucheng91.util.TelephonyUtils;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.request.XmlRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.RequestFuture;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.storage.UpgradeDao;
import com.fenlatra.lite.storage.UpgradeInfo;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpgradeCheckAsyncTaskLoader extends SuperAsyncTaskLoader {
    /**
     * Captured once when the class loads and handed to every XmlRequest this loader makes.
     */
    private static final long startTime = System.currentTimeMillis();

    public UpgradeCheckAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Open only between onPrepare and onRelease; null otherwise.
     */
    private UpgradeDao cache;

    @Override
    protected final void onPrepare() {
        // Opening is skipped when a store is already held, so repeated prepares reuse one
        // connection.
        if (cache == null) {
            cache = new UpgradeDao(getContext());
            cache.open();
        }
    }

    @Override
    protected final void onRelease() {
        if (cache != null) {
            cache.close();
            cache = null;
        }
    }

    @Override
    public Object loadInBackground() {
        String packageName = DeviceInfo.getInstance().getPackageName();

        UpgradeInfo item = cache.getByPackageName(packageName);
        // 10800 seconds is three hours: a record checked two hours ago is returned as is, while
        // one checked four hours ago triggers a new request. A missing record always triggers one.
        if (item == null || System.currentTimeMillis() - item.getCheckTime() > 10800L * 1000) {
            UpgradeInfo upgradeInfo = null;

            int source = DeviceInfo.getInstance().getSourceType();
            int appId = DeviceInfo.getInstance().getProductCode();
            String curVersion = DeviceInfo.getInstance().getVersionName();
            // When the app config is not initialized, the current version name is reported instead
            // of the stored update version.
            String preVersion = AppConfig.getInstance().isInitialized() ? AppConfig.getInstance().getUpdateVersion() : curVersion;
            String url = String.format(Locale.getDefault(),
                    "http://h5.bookhost.example/Handler/ServiceAPI.ashx?action=sjupdate&mt=%1$d&qt=1502&softid=%2$d&fwversion=all&version=%3$s&channalid=%4$s",
                    source, appId, preVersion, DeviceInfo.getInstance().getChannel());

            StringBuffer sb = new StringBuffer(url);

            // Extra query parameters are appended to the base URL: subscriber id, session name,
            // protocol version and token.
            UrlUtils.appendParam(sb, "imsi", TelephonyUtils.getSubscriberId2());
            UrlUtils.appendParam(sb, "sessionid", RecordCacheOps.getName());
            UrlUtils.appendParam(sb, "ver", String.valueOf(DeviceInfo.getInstance().getProtocolVersion()));
            UrlUtils.appendParam(sb, "user_id", RecordCacheOps.getToken());
            url = sb.toString();

            RequestQueue mRequestQueue = CacheManager.getCache();
            XmlRequest request = new XmlRequest(startTime, HttpMethod.GET, url);
            RequestFuture<Document> future = new RequestFuture<Document>(request);
            mRequestQueue.add(request);
            // Blocks until the response arrives; a null document leaves upgradeInfo null.
            Document document = future.get();
            if (document != null) {
                Element element = document.getDocumentElement();
                if (element != null) {
                    String stateCode = XmlUtils.getElementText(element, "resultState/code");
                    // Only the code "0" counts as success; the version, content and first file
                    // entry are then stored with the current time as the check time.
                    if (!TextUtils.isEmpty(stateCode) && stateCode.equals("0")) {
                        String version = XmlUtils.getElementText(element, "data/version");
                        String content = XmlUtils.getElementText(element, "data/content");
                        String url1 = XmlUtils.getElementText(element, "data/filelist/file");
                        upgradeInfo = new UpgradeInfo(packageName, version, content, url1, System.currentTimeMillis());
                        cache.save(upgradeInfo);
                    }
                }
            }

            // When the fetch gave no usable reply, the older stored record is returned instead,
            // which may be null or more than three hours old.
            return upgradeInfo == null ? item : upgradeInfo;
        }
        return item;
    }
}
