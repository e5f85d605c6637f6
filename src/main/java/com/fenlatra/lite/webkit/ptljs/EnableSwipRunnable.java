/*
 * Applies the page's enable flag to the web view's touch-intercept setting on the handler thread,
 * and ignores it once the web view is gone.
 */
package com.fenlatra.lite.webkit.ptljs;

import com.fenlatra.lite.response.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

final class EnableSwipRunnable implements Runnable {
    final PtlInnerAccess access;
    /** property contains the value of whether enabled. */
    private final String json;

    EnableSwipRunnable(PtlInnerAccess access, String json) {
        super();
        this.access = access;
        // initialize the json
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            // to obtain a value of whether enabled from the parameter json
            JSONObject object = new JSONObject(json);

            // A missing or null enable counts as false, so the parent may still intercept touches;
            // only a value that ResponseChecker.fromValue reads as true disallows interception,
            // and malformed JSON changes nothing.
            int enableValue = ResponseChecker.FALSE.getValue();
            if (!object.isNull("enable")) {
                enableValue = object.getInt("enable");
            }
            // blocking the parent view to intercept a touch event for the web page
            ResponseChecker checker = ResponseChecker.fromValue(enableValue);
            boolean disallowIntercept = checker.isTrue();
            if (access.mWebStrip != null) {
                access.mWebStrip.setTouchInterceptDisallowed(disallowIntercept);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
