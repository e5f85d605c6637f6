package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines {@code callphone} method to dial the call and support some other
 * information with its.
 * <p>
 * Performs {@code Context#startActivity(Intent)} if allowed.
 * </p>
 */
public abstract class SysAccess extends AbsAccess {
    /**
     * Operate the phone, access to the number.
     *
     * @param json the phone information.<br>
     *             <pre>
     *             {
     *                 "phone": "110"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void callphone(String json);
}
