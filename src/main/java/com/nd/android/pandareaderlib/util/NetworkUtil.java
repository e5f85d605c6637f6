/*
 * Classifies the device's active connection as none, mobile or other, querying ConnectivityManager
 * on every call with nothing cached.
 */
package com.nd.android.pandareaderlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on. */
public final class NetworkUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private NetworkUtil() {
    }

    /** TYPE_NONE, TYPE_MOBILE or TYPE_WIFI (Wi-Fi, Ethernet and other unmetered links). */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that exists but is not connected all
        // count as TYPE_NONE.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Every connected type other than TYPE_MOBILE, for example Wi-Fi, Ethernet or Bluetooth,
        // is reported as TYPE_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }
}
