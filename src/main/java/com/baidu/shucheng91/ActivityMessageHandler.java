/*
 * Handler that turns each message into a restorePreferences call on its activity, passing the flag
 * carried by a BaseActivity.OrientationFlag in msg.obj.
 */
package com.baidu.shucheng91;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
    final BaseActivity activity;

    ActivityMessageHandler(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean flag = false;
        Object obj = msg.obj;
        // Any other object, or no object at all, falls back to false.
        if (obj != null && obj instanceof BaseActivity.OrientationFlag) {
            flag = ((BaseActivity.OrientationFlag) obj).flag;
        }
        activity.restorePreferences(flag);
    }
}
