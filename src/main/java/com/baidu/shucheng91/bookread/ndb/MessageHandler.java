/*
 * Handler that ignores every message it receives; it never uses the MagazineViewActivity it holds.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	
	final MagazineViewActivity activity;
	 
	MessageHandler(final MagazineViewActivity activity){
		 this.activity=activity;
	 }

	@Override
	public final void handleMessage(Message msg) {
	}
}
