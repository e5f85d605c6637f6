/*
 * Drives the check-code button and the delete button from the phone input's current length.
 */
package com.fenlatra.lite.ui.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PhoneRegisterStep1TextWatcher implements TextWatcher {
    final PhoneRegisterStep1Activity activity;

    PhoneRegisterStep1TextWatcher(PhoneRegisterStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only exactly 11 characters enable the button, so 10 or 12 leave it disabled. Clearing
        // the field with the delete button also runs this, which disables it and hides delete.
        activity.checkCodeButton.setEnabled(s.length() == 11);
        activity.deleteButton.setVisibility((s.length() > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
