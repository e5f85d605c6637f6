/*
 * Keeps the login screen's buttons in step with typing. The login button is enabled only when both
 * the account and password fields are non-empty, and the delete button shows only while the edited
 * text is non-empty.
 */
package com.fenlatra.lite.ui.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class AccountLoginTextWatcher implements TextWatcher {

    final AccountLoginActivity activity;

    AccountLoginTextWatcher(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read again on every change, so the login button state comes out the same
        // whichever field this watcher is attached to.
        activity.loginButton.setEnabled(activity.accountInput.getText().length() > 0 && activity.passwordInput.getText().length() > 0);
        activity.deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void afterTextChanged(Editable s) {}

}
