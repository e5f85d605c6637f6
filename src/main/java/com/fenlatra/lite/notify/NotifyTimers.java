/*
 * Cancels every timer entry on a static stack. For each popped entry, it rebuilds the broadcast
 * PendingIntent from the entry's request code, cancels the alarm behind it, and removes any posted
 * notification with the entry's notification id. Null entries are skipped.
 */
package com.fenlatra.lite.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.baidu.shucheng91.ApplicationInit;

import java.util.Stack;

public final class NotifyTimers {
    private static final Stack<NotifyInfo> pending;

    static {
        pending = new Stack<>();
    }

    public static void cancelAll() {
        while (!pending.isEmpty()) {
            NotifyInfo info = pending.pop();
            if (info != null) {
                Intent intent = new Intent("com.fenlatra.lite.action.PTL_TIMER_NOTIFY");
                // AlarmManager.cancel only removes an alarm whose PendingIntent matches this one
                // on intent action and request code, so both must be the ones used when
                // scheduling.
                PendingIntent pi = PendingIntent.getBroadcast(ApplicationInit.appContext.getApplicationContext(), info.getRequestCode(), intent, 268435456 | PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) ApplicationInit.appContext.getSystemService("alarm")).cancel(pi);
                ((NotificationManager) ApplicationInit.appContext.getSystemService("notification")).cancel(info.getNotificationId());
            }
        }
        pending.clear();
    }
}
