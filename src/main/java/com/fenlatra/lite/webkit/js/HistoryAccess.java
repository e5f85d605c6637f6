package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a readhistory method to shows the book list in read history by default.
 */
public abstract class HistoryAccess extends AbsAccess {
    /**
     * Shows the book list in read history by default.
     */
    @JavascriptInterface
    public abstract void readhistory();
}
