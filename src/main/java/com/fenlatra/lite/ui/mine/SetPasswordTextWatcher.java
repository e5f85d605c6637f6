/*
 * On every text change in any of the three password fields, works out again whether commit is
 * enabled. It uses SetPasswordActivity.isInputValid, which checks lengths only and takes modify
 * mode into account.
 */
package com.fenlatra.lite.ui.mine;

import android.text.Editable;
import android.text.TextWatcher;

final class SetPasswordTextWatcher implements TextWatcher {

    final SetPasswordActivity activity;

    SetPasswordTextWatcher(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.commitButton.setEnabled(SetPasswordActivity.isInputValid(activity));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void afterTextChanged(Editable s) {}

}
