/*
 * Handles clicks on the second registration screen by view id. It can resend the code, submit
 * registration, call showLastStepDialog or hide the keyboard.
 */
package com.fenlatra.lite.ui.mine;

import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

final class PhoneRegisterStep2ClickListener implements View.OnClickListener {
    final PhoneRegisterStep2Activity activity;

    PhoneRegisterStep2ClickListener(PhoneRegisterStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_check_code_again:
                // Taps within 1000 ms of the last accepted one are dropped. If a tap was accepted
                // at 4000, a tap at 4600 is ignored and one at 5000 runs. Resend and register keep
                // separate timestamps.
                if (System.currentTimeMillis() - activity.startTimeMillis >= 1000) {
                    activity.startTimeMillis = System.currentTimeMillis();
                    // The button stays disabled until PhoneRegisterStep2CodeResultTask re-enables
                    // it, which it does on every outcome.
                    activity.getCodeAgainButton.setEnabled(false);
                    activity.showLoading(0);
                    new Thread(new PhoneRegisterStep2CodeTask(PhoneRegisterStep2ClickListener.this)).start();
                }
                break;
            case R.id.register:
                if (System.currentTimeMillis() - activity.endTimeMillis >= 1000) {
                    activity.endTimeMillis = System.currentTimeMillis();
                    activity.showLoading(0);
                    new Thread(new PhoneRegisterStep2SubmitTask(PhoneRegisterStep2ClickListener.this)).start();
                }
                break;
            case R.id.phone_number:
                activity.showLastStepDialog();
                break;
            case R.id.root:
                CommonUtils.hideKeyboard(activity);
                break;
            default:
                break;
        }
    }

}
