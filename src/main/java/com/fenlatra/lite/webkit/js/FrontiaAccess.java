package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods to access and set Baidu tongji analytics information.
 */
public abstract class FrontiaAccess extends AbsAccess {
    /**
     * Upload the tongji data to Baidu.
     *
     * @param json the tongji data.<br>
     *             <pre>
     *             {
     *                 "name": "article",
     *                 "value": "1852855955151"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void tongji(String json);
}
