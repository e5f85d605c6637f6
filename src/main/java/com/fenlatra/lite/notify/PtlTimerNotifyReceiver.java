/*
 * Posts one notification per timer broadcast. It reads the index and message array from the intent
 * and wraps them in a NotifyInfo, so the notification id matches the one NotifyTimers cancels. It
 * then picks a message at random and shows it under the app name, with a tap action that opens
 * MainActivity. A different action, a missing index, or a null or empty message array posts
 * nothing.
 */
package com.fenlatra.lite.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.main.MainActivity;

import java.util.Random;

public class PtlTimerNotifyReceiver extends BroadcastReceiver {
    /**
     * The same id creates the channel and builds the notification. If these differ on Android 8
     * and later, the notification has no channel to show on.
     */
    static final String CHANNEL_ID = "lite_timer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("com.fenlatra.lite.action.PTL_TIMER_NOTIFY")) {
            // -1 is the default for a missing extra, so a broadcast without an index is ignored. A
            // real index of -1 is ignored as well.
            int index = intent.getIntExtra("index", -1);
            if (index != -1) {
                String[] messages = intent.getStringArrayExtra("messages");
                NotifyInfo info = new NotifyInfo(index, messages);
                Intent launch = new Intent("android.intent.action.MAIN");
                launch.addCategory("android.intent.category.LAUNCHER");
                launch.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                launch.setFlags(270532608);
                // Request code 0 and the same launch intent are used for every notification, so
                // all of them share one activity PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, 134217728 | PendingIntent.FLAG_IMMUTABLE);
                if (info.getMessages() != null) {
                    int count = info.getMessages().length;
                    if (count > 0) {
                        // nextInt(count) returns 0 to count-1; with three messages, it picks index
                        // 0, 1 or 2. The count > 0 check is needed because nextInt(0) throws.
                        int pick = new Random().nextInt(count);
                        String message = info.getMessages()[pick];
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        // Android 8 and later show a notification only on a channel.
                        if (Build.VERSION.SDK_INT >= 26) {
                            // This runs on every broadcast. Creating a channel whose id already
                            // exists does not add a second channel.
                            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                                    context.getString(R.string.lite_app_name), NotificationManager.IMPORTANCE_DEFAULT));
                        }
                        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, CHANNEL_ID);
                        notificationCompat.setAutoCancel(true);
                        notificationCompat.setSmallIcon(R.drawable.lite_icon);
                        notificationCompat.setTicker(message);
                        notificationCompat.setContentTitle(context.getString(R.string.lite_app_name));
                        notificationCompat.setContentText(message);
                        notificationCompat.setWhen(System.currentTimeMillis());
                        notificationCompat.setContentIntent(contentIntent);
                        Notification notification = notificationCompat.build();
                        // A later broadcast with the same index reuses this id, so its
                        // notification replaces the one already shown instead of adding another.
                        notificationManager.notify(info.getNotificationId(), notification);
                    }
                }
            }
        }
    }
}
