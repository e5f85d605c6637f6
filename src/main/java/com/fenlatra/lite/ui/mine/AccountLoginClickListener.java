/*
 * Routes taps on the account login screen by view id. Tapping the background hides the keyboard,
 * and the password recovery and check-code links open PhoneRegisterStep1Activity. The login button
 * shows a loading dialog and starts AccountLoginRunnable on a new thread. That runnable reaches
 * the activity's fields through this listener's activity field.
 */
package com.fenlatra.lite.ui.mine;

import android.content.Intent;
import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

final class AccountLoginClickListener implements View.OnClickListener {

    final AccountLoginActivity activity;

    AccountLoginClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                CommonUtils.hideKeyboard(activity);
                break;
            case R.id.get_back_password:
                // Password recovery opens the first phone step with no title or login type extras.
                Intent getBackPswIntent = new Intent(activity.getApplicationContext(), PhoneRegisterStep1Activity.class);
                activity.startActivity(getBackPswIntent);
                break;
            case R.id.login_with_checkcode:
                // phone_login_type 2 is the value PhoneRegisterStep2Activity maps to its login
                // label. Request code 1000 lets the activity match the result that comes back.
                Intent quickLoginIntent = new Intent(activity.getApplicationContext(), PhoneRegisterStep1Activity.class);
                quickLoginIntent.putExtra("title", activity.getString(R.string.lite_login_with_check_code));
                quickLoginIntent.putExtra("phone_login_type", 2);
                activity.startActivityForResult(quickLoginIntent, 1000);
                break;
            case R.id.password_switch:
                AccountLoginActivity.togglePasswordVisibility(activity);
                break;
            case R.id.qq:
                AccountLoginActivity.loginWithQq(activity);
                break;
            case R.id.weibo:
                AccountLoginActivity.loginWithWeibo(activity);
                break;
            case R.id.register:
                AccountLoginActivity.openPhoneRegister(activity);
                break;
            case R.id.login:
                // The loading dialog is shown before the thread starts, and AccountLoginRunnable
                // dismisses it once the request returns.
                activity.showLoading(0);
                new Thread(new AccountLoginRunnable(this)).start();
                break;
            case R.id.delete:
                activity.accountInput.setText("");
                break;
            default:
                break;
        }
    }

}
