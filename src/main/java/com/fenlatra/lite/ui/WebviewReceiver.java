/*
 * Broadcast receiver that reloads one WebStrip when it hears the refresh action. The owner builds
 * it around that strip and registers it; a null intent, any other action or a null strip does
 * nothing.
 */
package com.fenlatra.lite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlatra.lite.webkit.impl.WebStrip;

/**
 * Reloads a page when the app broadcasts com.fenlatra.lite.ALL_WEBVIEW_REFRESH (registered by the
 * web pages that show server content).
 */
public final class WebviewReceiver extends BroadcastReceiver {

    public static final String ACTION_REFRESH = "com.fenlatra.lite.ALL_WEBVIEW_REFRESH";

    private final WebStrip webStrip;

    public WebviewReceiver(WebStrip webStrip) {
        this.webStrip = webStrip;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_REFRESH.equals(intent.getAction()) && webStrip != null) {
            webStrip.reload();
        }
    }
}
