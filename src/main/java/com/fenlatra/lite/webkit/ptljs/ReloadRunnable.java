/*
 * Reloads the shared web view on the fragment's thread, and does nothing once destroy has cleared
 * it.
 */
package com.fenlatra.lite.webkit.ptljs;

final class ReloadRunnable implements Runnable {
    final PtlInnerAccess access;

    ReloadRunnable(PtlInnerAccess access) {
        super();
        this.access = access;
    }

    @Override
    public final void run() {
        if (access.mWebStrip != null) {
            access.mWebStrip.reload();
        }
    }
}
