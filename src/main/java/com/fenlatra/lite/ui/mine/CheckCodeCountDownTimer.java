/*
 * Counts down, one tick per second, the wait before another check code may be requested on
 * PhoneRegisterStep2Activity. Each tick lowers the activity's nextSendTime by one and shows it in
 * front of the resend label, for example 59 shows as "(59)" followed by the label. When the count
 * ends, the resend button is enabled again with its plain label.
 */
package com.fenlatra.lite.ui.mine;

import android.os.CountDownTimer;

import com.melmemex.zhuishu.R;

final class CheckCodeCountDownTimer extends CountDownTimer {

    final PhoneRegisterStep2Activity activity;

    CheckCodeCountDownTimer(PhoneRegisterStep2Activity activity, long millisInFuture) {
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // nextSendTime belongs to the activity, so a restarted countdown begins from the value
        // already lowered here.
        activity.nextSendTime -= 1;
        activity.getCodeAgainButton.setText(String.format("(%d)%s", activity.nextSendTime, activity.getString(R.string.lite_get_check_code_again)));
    }

    @Override
    public final void onFinish() {
        activity.getCodeAgainButton.setEnabled(true);
        activity.getCodeAgainButton.setText(activity.getString(R.string.lite_get_check_code_again));
    }

}
