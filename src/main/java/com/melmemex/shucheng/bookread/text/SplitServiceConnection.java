package com.melmemex.shucheng.bookread.text;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class SplitServiceConnection implements ServiceConnection {
    final TextViewerActivity activity;

    SplitServiceConnection(TextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Registers the client first, so the client is attached for the service's
        // progress callbacks.
        this.activity.bookPageCache = SmartSplitChapterService.SmartSplitChapterStub.asInterface(iBinder);
        try {
            this.activity.bookPageCache.registerClient(this.activity.splitClient);
            this.activity.bookPageCache.startSplit();
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // cancelSplit is attempted before the reference is cleared. Any exception is logged, and
        // the reference is cleared regardless.
        try {
            this.activity.bookPageCache.cancelSplit();
        } catch (Exception e) {
            ErrorLogger.debug(e);
        }
        this.activity.bookPageCache = null;
    }
}
