/*
 * Delivers an AJAX response to the page by loading a javascript: URL built by
 * buildJavaScriptCallBack, on the handler's thread.
 */
package com.fenlatra.lite.webkit.ptljs;

import android.text.TextUtils;

final class CallBackRunnable implements Runnable {
    final PtlInnerAccess access;
    /** the url of current webpage. */
    private final String pageUrl;
    /** the function name prepare to call. */
    private final String functionName;
    /** the string value prepare to assigned to function. */
    private final String data;

    CallBackRunnable(PtlInnerAccess access, String pageUrl, String functionName, String data) {
        super();
        this.access = access;
        // initialize all parameters
        this.pageUrl = pageUrl;
        this.functionName = functionName;
        this.data = data;
    }

    @Override
    public final void run() {
        if (access.mWebStrip != null) {
            String currentUrl = access.mWebStrip.getUrl();
            // The response is dropped when the web view is gone, when either URL is empty, or when
            // the view now shows a different URL than when the request was sent, so a stale reply
            // never reaches a newer page.
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(pageUrl) && currentUrl.equals(pageUrl)) {
                // only call back when the page is still the one that made the request
                String javaScript = access.buildJavaScriptCallBack(functionName, data);
                // page on a callback
                access.mWebStrip.loadUrl(javaScript);
            }
        }
    }
}
