/*
 * Service binding callbacks for the viewer: on connect it wraps the binder as IConnService, stores
 * it on the viewer and registers the viewer's imageFilter as a client; on disconnect it clears the
 * stored reference.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class ReaderServiceConnection implements ServiceConnection {
    final VipImage vipImage;

    ReaderServiceConnection(VipImage vipimage) {
        vipImage = vipimage;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        vipImage.connService = IConnService.Stub.asInterface(ibinder);
        // A failed registration is only logged, and connService stays set.
        try {
            vipImage.connService.registerClient(vipImage.imageFilter);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        vipImage.connService = null;
    }
}
