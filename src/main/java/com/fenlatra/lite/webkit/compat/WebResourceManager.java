/*
 * Loads intercepted WebView resources using a given request queue, and can cancel pending work.
 */
package com.fenlatra.lite.webkit.compat;

import android.webkit.WebResourceResponse;

import com.fenlatra.lite.request2.RequestQueue;

interface WebResourceManager {

    WebResourceResponse loadResponse(String url, boolean reloadFlag);

    void cancel();

    void setRequestQueue(RequestQueue queue);

}
