/*
 * Page-level events that a WebView client hands on: URL overrides, page start and finish, title,
 * load errors and progress. WebViewClientCompat and WebChromeClientCompat call these.
 */
package com.fenlatra.lite.webkit.compat;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebClientCallbacks {

    boolean shouldOverrideUrl(WebView view, String url);
    void pageStarted(WebView view, String url, Bitmap bitmap);
    void titleReceived(WebView view, String title);
    void receivedError(WebView view, int errorCode, String description, String failingUrl);
    void progressChanged(WebView view, int newProgress);
    void pageFinished(WebView view, String url);

}
