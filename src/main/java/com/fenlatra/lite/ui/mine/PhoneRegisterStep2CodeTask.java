/*
 * Resends the check code off the UI thread using the activity's phoneLoginType and stored
 * phoneNumber, not any input field. It hides the loading dialog before posting the result to
 * PhoneRegisterStep2CodeResultTask.
 */
package com.fenlatra.lite.ui.mine;

import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.response.BookInfo;

final class PhoneRegisterStep2CodeTask implements Runnable {
    final PhoneRegisterStep2ClickListener listener;

    PhoneRegisterStep2CodeTask(PhoneRegisterStep2ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BookInfo.ParseResult response = LoginApi.requestAuthorization(listener.activity.phoneLoginType, listener.activity.phoneNumber);
        listener.activity.dismissDialog();
        listener.activity.postToUi(new PhoneRegisterStep2CodeResultTask(this, response));
    }
}
