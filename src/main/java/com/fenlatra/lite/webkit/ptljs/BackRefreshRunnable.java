/*
 * Carries out the page's back and refresh flags on the fragment's thread, handling back before
 * refresh, so {"back":1,"refresh":1} asks the web view to go back, then reloads it and tells all
 * web views to refresh.
 */
package com.fenlatra.lite.webkit.ptljs;

import com.fenlatra.lite.response.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

final class BackRefreshRunnable implements Runnable {
    final PtlInnerAccess access;
    /** the flags given by the page as a Json object, like: {"back":1,"refresh":1}. */
    private final String json;

    BackRefreshRunnable(PtlInnerAccess access, String json) {
        super();
        this.access = access;
        // initialize the json
        this.json = json;
    }

    @Override
    public final void run() {
        // A null web view means the bridge was destroyed, so nothing is done.
        if (access.mWebStrip == null) {
            return;
        }
        try {
            // parse the entire string into a JSON object
            JSONObject object = new JSONObject(json);

            // A missing or null flag counts as false; a non-numeric one makes getInt throw, which
            // is caught below and skips every step after it.
            int backValue = ResponseChecker.FALSE.getValue();
            if (!object.isNull("back")) {
                backValue = object.getInt("back");
            }
            ResponseChecker response = ResponseChecker.fromValue(backValue);
            if (response.isTrue()) {
                if (access.mWebStrip.canGoBack()) {
                    // if a historical page, then page fallback
                    access.mWebStrip.goBack();
                } else {
                    // With no history left in the web view, going back is handed to the listener,
                    // if one is set, so the host can leave the web page.
                    if (access.mOnAlterListener != null) {
                        // no page left to go back to in the web view
                        access.mOnAlterListener.goBack();
                    }
                }
            }

            int refreshValue = ResponseChecker.FALSE.getValue();
            if (!object.isNull("refresh")) {
                refreshValue = object.getInt("refresh");
            }
            response = ResponseChecker.fromValue(refreshValue);
            if (response.isTrue()) {
                // refresh this page
                access.mWebStrip.reload();
                access.notifyAllWebviewRefresh(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
