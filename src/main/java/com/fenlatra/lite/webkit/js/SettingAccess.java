package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods that provides a convenient data store native interface.
 */
public abstract class SettingAccess extends AbsAccess {
    /**
     * Delete history of searches.
     */
    @JavascriptInterface
    public abstract void clearhistory();

    /**
     * Clear the cached data.
     */
    @JavascriptInterface
    public abstract void clearcache();

    /**
     * Return a string contains the cache information.
     *
     * @return a string contains the cache information like:
     *         <pre>
     *         [{
     *             "name":"bookfullcoverimg",
     *             "cachesize":"333564",
     *             "count":"1"
     *         }]</pre>
     */
    @JavascriptInterface
    public abstract String getcacheinfo();

    /**
     * Delete the cache by the specified cache name.
     *
     * @param json the cache name.<br>
     *             <pre>
     *             {
     *                 "name": "bookfullcoverimg"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void removecache(String json);

    /**
     * Put a value with the specified key and specified name in the cache.
     *
     * @param json the data to cache.<br>
     *             <pre>
     *             [{
     *                 "name":"bookfullcoverimg",
     *                 "bookid":"1852851806995||1852855513222||1852857603265||1852858818202",
     *                 "imgurl":"http://c.d/||http://e.f/",
     *                 "count":"3"
     *             }]
     *             </pre>
     */
    @JavascriptInterface
    public abstract void setcache(String json);

    /**
     * Get the key value of the specified key name in the cache.
     *
     * @param json the data key name.<br>
     *             <pre>
     *             {
     *                 "name": "bookfullcoverimg",
     *                 "bookid":"1852851806995"
     *             }
     *             </pre>
     *
     * @return a string that like:
     *         <pre>
     *         [{
     *             "name":"bookfullcoverimg",
     *             "bookid":"1852851806995",
     *             "imgurl":"http://a.b/"
     *         }, ...]</pre>
     */
    @JavascriptInterface
    public abstract String getcache(String json);
}
