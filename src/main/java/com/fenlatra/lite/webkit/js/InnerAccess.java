/*
 * Declares the bridge methods through which a page asks the app for AJAX requests, back
 * navigation, reloads and touch-intercept changes, plus the set-up methods that give an
 * implementation its fragment, listener and request queue. Set-up comes first: PtlInnerAccess
 * posts work through the bound fragment and adds requests to the queue without null checks, so
 * both must be set before the page uses the bridge.
 */
package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.ui.TemplateCallbacks;

/**
 * Defines a number of methods inside to get or set some expand information that
 * to provide convenient for performing requests request.
 */
public abstract class InnerAccess extends AbsAccess {
    /**
     * Perform an asynchronous POST or GET request for the specified url and
     * specified data, call the back method to the JavaScript connected web page
     * including the return value.
     *
     * @param json the ajax request info like:
     *             <pre>
     *             {"type":"post","url":"","data":"abc=ABC&def=DEF","success":"functionName"}
     *             </pre>
     */
    @JavascriptInterface
    public abstract void AjaxLoad(String json);

    /**
     * Return to the upper level page and/or refresh the current page.
     *
     * @param json the back and refresh flags like:
     *             <pre>
     *             {"back":1,"refresh":1}
     *             </pre>
     */
    @JavascriptInterface
    public abstract void urlback(String json);

    /**
     * Refresh for the specified url for all the pages that have call for
     * {@code JavaScript}.
     *
     * @param url to refresh.
     */
    @JavascriptInterface
    public abstract void reloadurl(String url);

    /**
     * Refresh for the current page or other page.
     *
     * @param json the url refresh flag.<br>
     *             <pre>
     *             {
     *                 "state": 1,
     *                 "url": "http://xxx.xxx.x/xxx/info"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void urlreload(String json);

    /**
     * Blocking the parent view to intercept a touch event for the web page.
     * <p>
     * Handling some of the hybrid web page fragment navigation disables the
     * parent view to intercept a touch event where it may lead to a gesture
     * navigation is blocked.
     * </p>
     *
     * @param json the block setting information, like:
     *             <pre>
     *             {
     *                 "enable": 0
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void EnableSwip(String json);

    /**
     * Bind to a {@code Fragment} to build a data communication bridge.
     *
     * @param fragment the fragment be binded.
     */
    public abstract void bindFragment(SuperFragment fragment);

    /**
     * Set a listener which will be called when an alter is received on.
     *
     * @param callbacks could be null.
     */
    @JavascriptInterface
    public abstract void setOnAlterListener(TemplateCallbacks callbacks);

    /**
     * Gives the queue that AJAX requests are added to and that destroy cancels by tag.
     * PtlInnerAccess uses it without a null check, so it must be set before AjaxLoad runs or
     * destroy is called.
     */
    @JavascriptInterface
    public abstract void setRequestQueue(RequestQueue queue);
}
