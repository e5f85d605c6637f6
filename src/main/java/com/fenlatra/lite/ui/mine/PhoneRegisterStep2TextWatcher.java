/*
 * Enables the register button as soon as the check-code input holds at least one character, and
 * disables it again when the field is emptied.
 */
package com.fenlatra.lite.ui.mine;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneRegisterStep2TextWatcher implements TextWatcher {
    final PhoneRegisterStep2Activity activity;

    PhoneRegisterStep2TextWatcher(PhoneRegisterStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.registerButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
