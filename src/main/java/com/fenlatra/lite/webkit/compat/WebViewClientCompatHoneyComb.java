/*
 * Client for Honeycomb and later that serves every resource request through a
 * CachingResourceManager. A reload flag set through setReloadFlag is passed to the manager on each
 * intercept. Once a page has started with the flag set, the next finish, load error or SSL error
 * clears it, so a reload lasts for one page load. destroy cancels the manager's queued requests.
 */
package com.fenlatra.lite.webkit.compat;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenlatra.lite.request2.RequestQueue;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class WebViewClientCompatHoneyComb extends WebViewClientCompat {

    private final WebResourceManager mWebManager;

    public WebViewClientCompatHoneyComb(WebClientCallbacks wrapperClient, WebContext context) {
        super(wrapperClient, context);
        // The WebContext goes to the manager; setRequestQueue must be called before the first
        // intercept that needs a fetch.
        mWebManager = new CachingResourceManager(context);
    }

    @Override
    public void setRequestQueue(RequestQueue requestQueue) {
        if(mWebManager != null) {
            mWebManager.setRequestQueue(requestQueue);
        }
    }

    /**
     * Read on the thread that calls shouldInterceptRequest and written from page callbacks, hence
     * atomic.
     */
    private final AtomicBoolean mReloadFlag = new AtomicBoolean(false);
    /**
     * Marks that a page started while reloading, so only the end of that page clears mReloadFlag.
     */
    private final AtomicBoolean mReloadWhenStart = new AtomicBoolean(false);

    @Override
    public void setReloadFlag(boolean flag) {
        super.setReloadFlag(flag);
        mReloadFlag.set(flag);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // For example, after setReloadFlag(true) a page start sets the mark; intercepts then pass
        // true until onPageFinished swaps the mark off and clears the reload flag.
        if(mReloadFlag.get()) {
            mReloadWhenStart.set(true);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (mReloadWhenStart.compareAndSet(true, false)) {
            mReloadFlag.set(false);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (mReloadWhenStart.compareAndSet(true, false)) {
            mReloadFlag.set(false);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (mReloadWhenStart.compareAndSet(true, false)) {
            mReloadFlag.set(false);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null return lets the WebView load the URL itself.
        return mWebManager != null ? mWebManager.loadResponse(url, mReloadFlag.get()) : null;
    }

    @Override
    public void destroy() {
        if(mWebManager != null) {
            mWebManager.cancel();
        }
    }
}
