/*
 * Registers a broadcast receiver for clock ticks, time changes, time-zone changes and battery
 * updates, and forwards them through the callback set by setCallback. A flag guards register and
 * unregister, so repeated calls do nothing.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public final class TimeBatteryReceiver {
    private Context context;
    private boolean registered;
    /**
     * Package-private so the receiver implementation can read it when a broadcast arrives. It may
     * be null.
     */
    TimeBatteryReceiver.TimeBatteryCallback callback;
    private BroadcastReceiver receiver = new TimeBatteryReceiverImpl(this);

    public TimeBatteryReceiver(Context context) {
        this.context = context;
        this.registered = false;
    }

    public final void setCallback(TimeBatteryReceiver.TimeBatteryCallback callback) {
        this.callback = callback;
    }

    public final void register() {
        if (!this.registered) {
            this.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.TIMEZONE_CHANGED");
            filter.addAction("android.intent.action.BATTERY_CHANGED");
            filter.setPriority(1000);
            // Broadcasts arrive on a Handler bound to the calling thread's Looper, so register
            // must run on a thread that has one.
            this.context.registerReceiver(this.receiver, filter, (String) null, new Handler());
        }
    }

    public final void unregister() {
        if (this.registered) {
            this.registered = false;
            // The flag check avoids the IllegalArgumentException that Android throws when
            // unregistering a receiver that is not registered.
            this.context.unregisterReceiver(this.receiver);
        }
    }

    public interface TimeBatteryCallback {
        void onTimeChanged();

        void onBatteryChanged(float batteryLevel);
    }
}
