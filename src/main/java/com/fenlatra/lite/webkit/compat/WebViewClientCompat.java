/*
 * Base WebViewClient that hands page events to a WebClientCallbacks listener. get picks the
 * Honeycomb subclass, which can intercept requests, from API 11, and the early one otherwise. Two
 * flags track errors. onReceivedError sets isErrorCall and blanks the page through a javascript:
 * URL. A page start seen while that flag is set is not reported and clears isRightFinish, so the
 * matching finish is not reported either. onPageFinished then resets both flags, and setReloadFlag
 * resets them as well.
 */
package com.fenlatra.lite.webkit.compat;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlatra.lite.request2.RequestQueue;

public abstract class WebViewClientCompat extends WebViewClient {
    /**
     * The threshold is API 11: 10 gets WebViewClientCompatEarly, and 11 or later gets
     * WebViewClientCompatHoneyComb.
     */
    public static WebViewClientCompat get(WebClientCallbacks wrapperClient, WebContext context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new WebViewClientCompatHoneyComb(wrapperClient, context);
        } else {
            return new WebViewClientCompatEarly(wrapperClient, context);
        }
    }

    private WebClientCallbacks mWebWrapperClient;
    private boolean isErrorCall;  // 是否发生了错误，为 true 时 onPageStarted 不触发 pageStarted
    private boolean isRightFinish;// 是否应该触发 pageFinished，发生错误后在 onPageStarted 中置为 false

    public WebViewClientCompat(WebClientCallbacks wrapperClient, WebContext context) {
        isErrorCall = false;
        isRightFinish = true;
        mWebWrapperClient = wrapperClient;
    }

    public abstract void setRequestQueue(RequestQueue queue);

    /**
     * Resets both error flags whatever flag is; subclasses add their own handling of the flag.
     */
    public void setReloadFlag(boolean flag) {
        isErrorCall = false;
        isRightFinish = true;
    }

    public abstract void destroy();

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Always returns true, so the system never navigates on its own; when the listener returns
     * false, or there is none, the URL is loaded into this same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 重定向处理自己为主，不走系统逻辑
        boolean check = false;
        if (mWebWrapperClient != null) {
            check = mWebWrapperClient.shouldOverrideUrl(view, url);
        }
        if (!check) {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // For example, an error followed by a start means pageStarted is suppressed and
        // isRightFinish becomes false, so the next finish is not reported and both flags are
        // reset.
        if (!isErrorCall) {
            if (mWebWrapperClient != null) {
                mWebWrapperClient.pageStarted(webView, url, favicon);
            }
        } else {
            isRightFinish = false;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (isRightFinish && mWebWrapperClient != null) {
            mWebWrapperClient.pageFinished(webView, url);
        }
        // Reset after every finish so the next page starts with no error state.
        isErrorCall = false;
        isRightFinish = true;
    }

    /**
     * 构建一个默认错误页面
     */
    private String buildErrorJavaScript() {
        // A javascript: URL that greys the text and empties the body; it replaces the page content
        // after a load error.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:document.body.style.color='#666666';");
        sb.append("document.body.innerHTML=\"\"");
        return sb.toString();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        isErrorCall = true;
        // The page is blanked before the listener hears of the error, so any content the listener
        // loads comes after the blanking.
        webView.loadUrl(buildErrorJavaScript());
        if (mWebWrapperClient != null) {
            mWebWrapperClient.receivedError(webView, errorCode, description, failingUrl);
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

}
