/*
 * Sets a first password, or changes an existing one, for the cached user; onCreate chooses which
 * from the user's password state. Text changes re-check the field lengths through
 * SetPasswordTextWatcher. The commit click checks that the two new entries match, shows a loading
 * dialog and sends the request on a background thread through SetPasswordSubmitRunnable. The reply
 * comes back on the UI thread to SetPasswordResultRunnable, which calls onPasswordSaved. That
 * method updates the cached record and, when no bound phone is found, offers to bind one before
 * closing.
 */
package com.fenlatra.lite.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.store.TypedRecordStore;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.mission.MissionPopupManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.widget.topbar.TopBar;
import com.fenlatra.lite.widget.topbar.TopBar.TopBarCallback;

public class SetPasswordActivity extends BaseActivity implements TemplateCallbacks {
    
    private TopBar topBar;

    EditText oldPasswordInput;

    EditText newPasswordInput;

    EditText confirmPasswordInput;

    View commitButton;

    /**
     * True when the cached user's password state is 1, so the old password must be typed; false
     * when there is no cached user.
     */
    boolean modifyMode;

    private TextWatcher inputWatcher = new SetPasswordTextWatcher(this);

    private View.OnClickListener clickListener = new SetPasswordClickListener(this);

    private TopBarCallback topBarListener = new SetPasswordTopBarListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(wrapContentView(View.inflate(this, R.layout.lite_layout_set_psw, null)));

        UserInfo user = RecordCacheOps.getRecord();
        // A null record selects set mode, which hides the old-password field.
        modifyMode = user == null ? false : user.getPasswordState() == 1 ? true : false;

        findViewById(R.id.root).setOnClickListener(clickListener);

        View tb = findViewById(R.id.top_bar);
        topBar = new TopBar(tb);
        topBar.setTitle(R.string.lite_set_password);
        topBar.setCallback(topBarListener);
        findViewById(R.id.right).setVisibility(View.GONE);

        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.new_password_confirm);
        commitButton = findViewById(R.id.commit);

        oldPasswordInput.addTextChangedListener(inputWatcher);
        newPasswordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput.addTextChangedListener(inputWatcher);
        commitButton.setOnClickListener(clickListener);

        if (modifyMode) {
            topBar.setTitle(R.string.lite_modify_password);
            oldPasswordInput.setHint(R.string.lite_input_old_password);
            newPasswordInput.setHint(R.string.lite_input_new_password);
            confirmPasswordInput.setHint(R.string.lite_confirm_new_password);
            oldPasswordInput.setVisibility(View.VISIBLE);
            oldPasswordInput.requestFocus();
        } else {
            topBar.setTitle(R.string.lite_set_password);
            // In set mode the old field is hidden and emptied, so isInputValid ignores it and
            // requestSetPassword receives an empty old password.
            oldPasswordInput.setVisibility(View.GONE);
            oldPasswordInput.setText("");
            newPasswordInput.requestFocus();
        }
    }

    // 新密码至少6位; 修改密码时旧密码也至少6位
    static boolean isInputValid(SetPasswordActivity activity) {
        // Only lengths are tested here, so new "abcdef" with confirm "abcdeg" passes; equality is
        // checked by checkPasswordsMatch on commit.
        boolean enabled = activity.newPasswordInput.length() >= 6 && activity.confirmPasswordInput.length() >= 6;
        return activity.modifyMode ? enabled && activity.oldPasswordInput.length() >= 6 : enabled;
    }

    /**
     * Compares the new and confirm texts exactly and toasts the mismatch error itself, so callers
     * only need the boolean.
     */
    static boolean checkPasswordsMatch(SetPasswordActivity activity) {
        boolean match = activity.newPasswordInput.getText().toString().equals(activity.confirmPasswordInput.getText().toString());
        if (!match) {
            ToastUtil.show(R.string.lite_confirm_psw_input_error);
        }
        return match;
    }

    /**
     * Shows the loading dialog on the UI thread before starting the request thread;
     * SetPasswordResultRunnable dismisses it when the reply arrives.
     */
    static void submitPassword(SetPasswordActivity activity) {
        activity.showLoading(0);
        new Thread(new SetPasswordSubmitRunnable(activity)).start();
    }

    /**
     * Reached on the UI thread only after a reply with resultCode 1.
     */
    static void onPasswordSaved(SetPasswordActivity activity) {
        if (activity.modifyMode) {
            ToastUtil.show(R.string.lite_modify_password_success);
        } else {
            // Set mode marks the cached record as having a password, so the next visit opens in
            // modify mode.
            UserInfo user = RecordCacheOps.getRecord();
            user.setPasswordState(1);
            RecordCacheOps.removeRecord(user.getKey());
            RecordCacheOps.saveRecord(user);
            ToastUtil.show(R.string.lite_set_password_success);
        }

        if (TextUtils.isEmpty(RecordCacheOps.getUrl())) { // 没有绑定过手机
            // Both dialog buttons end with RESULT_OK and finish; the bind-now button first opens
            // the phone binding screen.
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setMessage(R.string.lite_bind_phone_dialog_msg);
            builder.setNegativeButton(R.string.lite_do_later, new SetPasswordSkipListener(activity));
            builder.setPositiveButton(R.string.lite_bind_now, new BindPhoneNowListener(activity));
            builder.show();
        } else {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Builds the password request and fetches it, returning the parsed reply directly; it is
     * called from SetPasswordSubmitRunnable's background thread. The signed URL uses the cached
     * user name and action 10112. Its query joins the device parameters with "&" to the
     * DES-encrypted old and new passwords.
     */
    static ParseResult requestSetPassword(String oldPassword, String newPassword) {
        String name = RecordCacheOps.getName();
        String url = UrlBuilder.signedUrl(name, 10112,
                new StringBuilder(String.valueOf(UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(),
                        DeviceInfo.getInstance().getChannel(),
                        DeviceInfo.getInstance().getVersionName(),
                        DeviceInfo.getInstance().getSourceType()))).append("&")
                        .append(UrlBuilder
                        .passwordParams(DesEncryptor.encryptToString(oldPassword),
                        DesEncryptor.encryptToString(newPassword)))
                        .toString());
        return Fetcher.fetchPtlAction(CacheManager.getCache(), System.currentTimeMillis(), url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child's result code becomes this activity's result, and RESULT_OK also closes this
        // activity.
        setResult(resultCode);
        if (resultCode == RESULT_OK) {
            finish();
        }
        // This runs whether or not finish was called. A positive stored value under 10002 for the
        // current token makes MissionPopupManager fetch that mission for the user name.
        int checkCodeCount = TypedRecordStore.getInstance().getValue(10002, RecordCacheOps.getToken());
        if (checkCodeCount > 0) {
            MissionPopupManager.fetchMission(this, 10002, RecordCacheOps.getName());
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden on pause and shown again on resume.
        CommonUtils.hideKeyboard(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Soft input always targets the new-password field, even in modify mode where the old
        // field took focus in onCreate.
        CommonUtils.showSoftInput(newPasswordInput);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike PhoneRegisterStep2Activity, back is not intercepted here: keys go to the fragment
        // in R.id.container first, then to the default handling.
        if (findFragment(R.id.container).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Deprecated
    public final void onMessage(String message) {}

    @Override
    @Deprecated
    public final void onDownload(DownloadRecord record) {}

    @Override
    @Deprecated
    public final void onAlert(String message) {}

    @Override
    @Deprecated
    public final void onItemInserted(int position, int count) {}

    @Override
    @Deprecated
    public final void onItemChanged(int position, int count) {}

    @Override
    @Deprecated
    public final void restorePreferences(boolean toggle) {}

    @Override
    @Deprecated
    public final void onProgress(int progress) {}

    @Override
    @Deprecated
    public final void onPageRange(int offset, int count) {}

    @Override
    public final void goBack() {
        // Feeds a synthetic back key through onKeyDown.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    @Deprecated
    public final void onRetry() {}

    @Override
    public final void onRefresh() {
        // Sets result code 1, then runs the base class's back handling, which skips this class's
        // fragment check.
        setResult(1, null);
        super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

}
