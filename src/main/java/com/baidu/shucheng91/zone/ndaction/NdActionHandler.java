/*
 * Android Handler that consumes message codes 3100, 3101 and 3102 itself, consulting its
 * ActionHandle field, and passes every other code to Handler's default handleMessage.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Message;

public final class NdActionHandler extends Handler {
    private ActionHandle action;

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3100:
                if (this.action != null) {
                    Object obj = msg.obj;
                    return;
                }
                return;
            case 3101:
                if (this.action != null) {
                    return;
                }
                return;
            case 3102:
                if (this.action != null) {
                    return;
                }
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }

    public static final class ActionHandle {
    }
}
