/*
 * Requests a check code off the UI thread by sending the activity's loginType and the current
 * phone text to LoginApi.requestAuthorization. It then posts the result to
 * PhoneRegisterStep1ResultTask on the UI thread, which also handles a null result.
 */
package com.fenlatra.lite.ui.mine;

import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep1CodeTask implements Runnable {
    final PhoneRegisterStep1ClickListener listener;

    PhoneRegisterStep1CodeTask(PhoneRegisterStep1ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BookInfo.ParseResult response = LoginApi.requestAuthorization(listener.activity.loginType, listener.activity.phoneInput.getText().toString());
        listener.activity.postToUi(new PhoneRegisterStep1ResultTask(this, response));
    }
}
