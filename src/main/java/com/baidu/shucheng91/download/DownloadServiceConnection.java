/*
 * Connects a caller to the download service. When the connection comes up, the binder is turned
 * into an IDownloadService (either the local stub or a ServiceProxy), stored, and onConnected is
 * called. getService returns null until then.
 */
package com.baidu.shucheng91.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.ErrorLogger;

public class DownloadServiceConnection implements ServiceConnection
{
    private IDownloadService service;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
    	ErrorLogger.trace();
        service = IDownloadService.ServiceStub.asInterface(binder);
        onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    	ErrorLogger.trace();
    }

    // Hook for subclasses, called once the service interface is available
    public void onConnected()
    {
    }
    
    public final IDownloadService getService()
    {
        return service;
    }
}
