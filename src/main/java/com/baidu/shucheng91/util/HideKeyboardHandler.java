/*
 * Handler that HideKeyboardHandler posts via hideSoftInputDelayed; when its message arrives it
 * shows the soft keyboard for the stored view.
 */
package com.baidu.shucheng91.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HideKeyboardHandler extends Handler {
    private final View view;

    HideKeyboardHandler(View view) {
        this.view = view;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        CommonUtils.showSoftInput(this.view);
    }
}
