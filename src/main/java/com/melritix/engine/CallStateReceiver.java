/*
 * Watches phone-state and outgoing-call broadcasts for a CloudSpeaker and reports code 514 through
 * its callback.
 */
package com.melritix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

final class CallStateReceiver extends BroadcastReceiver {
	final CloudSpeaker owner;

	CallStateReceiver(CloudSpeaker owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("android.intent.action.PHONE_STATE")) {
				TelephonyManager telMgr = (TelephonyManager) context.getSystemService("phone");
				// Only call state 1 (TelephonyManager's ringing state) reports, and it does so
				// whatever the speaker's state; an outgoing call with a non-empty number reports
				// only while the speaker's state is 1, as set by start or resume.
				switch (telMgr.getCallState()) {
				case 1:
					owner.notifyProgress(514);
					break;
				}
			} else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
				String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
				if (!TextUtils.isEmpty(number))
					if (owner.state == 1)
						owner.notifyProgress(514);
			}
		}
	}
}
