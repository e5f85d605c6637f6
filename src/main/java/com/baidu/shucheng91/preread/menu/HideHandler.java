/*
 * Hides the speed percentage popup when a delayed message arrives. It first drops any other queued
 * message 0, so only one hide stays pending.
 */
package com.baidu.shucheng91.preread.menu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HideHandler extends Handler {
	final TtsPlayerPanel panel;
	HideHandler(TtsPlayerPanel plane) {
		this.panel = plane;
	}
    @Override
    public final void handleMessage(Message msg) {
    	panel.hideHandler.removeMessages(0);
    	if ( panel.speedPop != null) {
           panel.speedPop.setVisibility(View.GONE);
    	}
    }
}
