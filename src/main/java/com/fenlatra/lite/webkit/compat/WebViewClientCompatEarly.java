/*
 * Client for versions below Honeycomb. It keeps no resource manager, so destroy and
 * setRequestQueue do nothing and requests are not intercepted.
 */
package com.fenlatra.lite.webkit.compat;

import com.fenlatra.lite.request2.RequestQueue;

class WebViewClientCompatEarly extends WebViewClientCompat {

    public WebViewClientCompatEarly(WebClientCallbacks wrapperClient, WebContext context) {
        super(wrapperClient, context);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setRequestQueue(RequestQueue requestQueue) {
    }

    @Override
    public void setReloadFlag(boolean flag) {
        super.setReloadFlag(flag);
    }

}
