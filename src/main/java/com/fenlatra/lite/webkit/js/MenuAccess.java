package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines methods to show menus and reload pages.
 */
public abstract class MenuAccess extends AbsAccess {
    /**
     * Show the specified menu on bottom.
     *
     * @param json the menu data.<br>
     *             <pre>
     *             {
     *                 "type": "1",
     *                 "url": "#",
     *                 "title": "title",
     *                 "data": "callback",
     *                 "child": [{
     *                     "title": "title2",
     *                     "ico": "Put a small icon",
     *                     "url": "http://xxx.xxx.x/xxx/",
     *                     "type": "0",
     *                     "data": ""
     *                 }, {
     *                     "title": "title3",
     *                     "type": "0",
     *                     "url": "javascript:reloadurl('url')",
     *                     "data": ""
     *                 }, ...]
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void showmenu(String json);

    /**
     * Refresh the webview that access to the same url.
     *
     * @param url the web url to refreshed.
     */
    @JavascriptInterface
    public abstract void reloadurl(String url);
}
