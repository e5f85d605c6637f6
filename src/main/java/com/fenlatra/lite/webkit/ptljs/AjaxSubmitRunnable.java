/*
 * Turns one page AJAX request into a queued text request, built on the handler thread after
 * PtlInnerAccess.AjaxLoad has parsed the page's JSON.
 */
package com.fenlatra.lite.webkit.ptljs;

import com.fenlatra.lite.request2.HttpMethod;

final class AjaxSubmitRunnable implements Runnable {
    final PtlInnerAccess access;
    /** the type of the request be used to submit data. */
    private final String method;
    /** the request url. */
    private final String url;
    /** the parameters of the request. */
    private final String data;
    /** the callback stage name of the success operation. */
    private final String successCallback;

    AjaxSubmitRunnable(PtlInnerAccess access, String successCallback, String requestType, String action, String requestData) {
        super();
        this.access = access;
        this.successCallback = successCallback;
        this.method = requestType;
        this.url = action;
        this.data = requestData;
    }

    @Override
    public final void run() {
        // the current page url, or null if the web view is gone
        String pageUrl = access.mWebStrip != null ? access.mWebStrip.getUrl() : null;

        // The page URL is captured now, at submit time, so CallBackRunnable can later drop the
        // response if the web view has moved to another page.
        PtlInnerAccess.JsCallback callback = access.new JsCallback(pageUrl, successCallback);
        // submit requests in different ways according to the request type (post or get)
        PtlInnerAccess.AjaxRequest newRequest = null;
        // Only "post", in any letter case, sends a POST with data as the form body; every other
        // type, including "get" and unknown ones, becomes a GET.
        if ("post".equalsIgnoreCase(method)) {
            // submit the request in post to the action
            newRequest = access.new AjaxRequest(HttpMethod.POST, url, data, callback);
        } else {
            // submit the request in get to the action
            // assemble the request URL parameters
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            if (data != null) {
                if (builder.lastIndexOf("?") >= 0) {
                    builder.append("&");
                } else {
                    builder.append("?");
                }
                builder.append(data);
            }

            newRequest = access.new AjaxRequest(HttpMethod.GET, builder.toString(), null, callback);
        }

        access.mQueue.add(newRequest);
    }
}
