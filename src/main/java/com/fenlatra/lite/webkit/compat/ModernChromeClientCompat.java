/*
 * Chrome client for Jelly Bean and later; adds nothing to the shared base behaviour.
 */
package com.fenlatra.lite.webkit.compat;

import android.annotation.TargetApi;

@TargetApi(16)
final class ModernChromeClientCompat extends WebChromeClientCompat {

    public ModernChromeClientCompat(WebClientCallbacks listener) {
        super(listener);
    }

}
