/*
 * Performs the account login off the UI thread: it reads the account and password fields, encrypts
 * the password with DesEncryptor and waits on LoginApi.login. It then dismisses the loading dialog
 * and posts the result, which may be null, to the UI thread inside an AccountLoginResultRunnable.
 */
package com.fenlatra.lite.ui.mine;

import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.response.ParseResult;

final class AccountLoginRunnable implements Runnable {

    final AccountLoginClickListener owner;

    AccountLoginRunnable(AccountLoginClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LoginInfo info = new LoginInfo(owner.activity.accountInput.getText().toString(), 
                DesEncryptor.encryptToString(owner.activity.passwordInput.getText().toString()));
        ParseResult result = LoginApi.login(owner.activity.getApplicationContext(), info);

        owner.activity.dismissDialog();
        owner.activity.postToUi(new AccountLoginResultRunnable(this, result));
    }

}
