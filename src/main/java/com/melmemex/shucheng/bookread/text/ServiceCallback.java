/*
 * SplitChapterClient callback that ignores progress. When splitting finishes, it unbinds
 * serviceConnection2, pauses the page cache's split and drops the cache reference.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * text.TextViewerActivity绑定服务的回调类，结束时解绑服务并释放缓存
 */
final class ServiceCallback implements SplitChapterClient {

    final TextViewerActivity activity;

    ServiceCallback(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void onProgress(int progress) {
        // nothing to do
    }

    @Override
    public final void onFinished(int status) throws RemoteException {
        // The status is ignored. bookPageCache must still be non-null here, because it is
        // dereferenced before being cleared.
        activity.unbindService(activity.serviceConnection2);
        activity.bookPageCache.pauseSplit();
        activity.bookPageCache = null;
    }

}
