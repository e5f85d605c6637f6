/*
 * Launches the phone registration screen in bind mode, titled with the bind-phone string, for a
 * result that goes to the owner's activity.
 */
package com.fenlatra.lite.js.ptl;

import android.content.Intent;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.mine.PhoneRegisterStep1Activity;

final class BindPhoneRunnable implements Runnable {
	
	final PtlUserAccess owner;
	
	BindPhoneRunnable(PtlUserAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(owner.mActivity, PhoneRegisterStep1Activity.class);
		intent.putExtra("title", owner.mSuperFragment.getString(R.string.lite_bind_phone));
		intent.putExtra("phone_login_type", 1);
		// The outcome reaches that activity's onActivityResult under request code 2050.
		owner.mActivity.startActivityForResult(intent, 2050);
	}
}
