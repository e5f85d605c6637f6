/*
 * Base WebChromeClient that relays page progress and titles to a WebClientCallbacks listener.
 * create picks the legacy subclass below Jelly Bean, which also handles database quota requests,
 * and the modern one otherwise. The JavaScript dialog hooks keep the platform default behaviour.
 */
package com.fenlatra.lite.webkit.compat;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract class WebChromeClientCompat extends WebChromeClient {

    public static WebChromeClientCompat create(WebClientCallbacks listener) {
        // The threshold is API 16: 15 gets the legacy client, while 16 and up get the modern one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new ModernChromeClientCompat(listener);
        } else {
            return new LegacyChromeClientCompat(listener);
        }
    }

    /**
     * May be null, in which case progress and title events are not forwarded.
     */
    private WebClientCallbacks listener;

    public WebChromeClientCompat(WebClientCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView webview, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webview, url, message, jsResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s2, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, s, s2, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s2, JsResult jsResult) {
        return super.onJsConfirm(webView, s, s2, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s2, String s3, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, s, s2, s3, jsPromptResult);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // The platform default runs first, then the listener is told.
        super.onProgressChanged(webView, newProgress);
        if(listener != null) {
            listener.progressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        if(listener != null) {
            listener.titleReceived(webView, s);
        }
    }
}
