/*
 * Handles clicks on the first phone registration screen, chosen by view id. It can start the
 * check-code request, clear the phone field, open the service agreement page in
 * ShopDetailActivity, or hide the keyboard.
 */
package com.fenlatra.lite.ui.mine;

import android.content.Intent;
import android.view.View;

import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;

final class PhoneRegisterStep1ClickListener implements View.OnClickListener {
    final PhoneRegisterStep1Activity activity;

    PhoneRegisterStep1ClickListener(PhoneRegisterStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_check_code:
                // loginType is reset from loginTypeExtra on every tap, so a value set earlier by
                // the confirm dialog does not carry into this request.
                activity.loginType = activity.loginTypeExtra;
                activity.showLoading(0);
                // The request runs on a new thread, where PhoneRegisterStep1CodeTask reads
                // loginType and the phone text.
                new Thread(new PhoneRegisterStep1CodeTask(PhoneRegisterStep1ClickListener.this)).start();
                break;
            case R.id.delete:
                activity.phoneInput.setText("");
                break;
            case R.id.searvice_agreement:
                Intent intent = new Intent(activity.getApplicationContext(), ShopDetailActivity.class);
                intent.putExtra("showSearch", false);
                intent.putExtra("url", activity.serviceUrl);
                activity.startActivity(intent);
                break;
            case R.id.root:
                CommonUtils.hideKeyboard(activity);
                break;
            default:
                break;
        }
    }
}
