/*
 * Closes the ReadMetaNdAction's waiting indicator on what 0 and passes every other message to the
 * default Handler handling.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.os.Message;

final class ReadMetaHandler extends Handler {

	final ReadMetaNdAction action;
	
	ReadMetaHandler(ReadMetaNdAction action) {
		super();
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			action.dismissWaiting();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
}
