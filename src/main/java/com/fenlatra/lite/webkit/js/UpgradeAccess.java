package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods to upgrade the application.
 */
public abstract class UpgradeAccess extends AbsAccess {
    /**
     * Return a string that contains to confirm the upgrade information.
     * <p>
     * The value of "upgrade" in the string to determine what to update, where 1 means
     * to upgrade, 2 expressed on the favorite, other values, indicating a forced upgrade.
     *
     * @return a string contains the update information like:
     * <pre>
     * {
     *     "upgrade": 1,
     *     "packageName":"com.example.reader",
     *     "versionCode": 456,
     *     "versionName":"4.5.6",
     *     "downloadUrl":"http:xxx.xxx",
     *     "imgUrls":"http://image.jpg", // can be null
     *     "description":"软件功能描述"
     * }
     * </pre>
     */
    @JavascriptInterface
    public abstract String getupdateinfo();

    /**
     * Check for updates in the background, when there is an update hints.
     */
    @JavascriptInterface
    public abstract void appupdate();

    /**
     * Enter the guide page.
     */
    @JavascriptInterface
    public abstract void userlead();

    /**
     * Enter the history page.
     */
    @JavascriptInterface
    public abstract void readhistory();
}
