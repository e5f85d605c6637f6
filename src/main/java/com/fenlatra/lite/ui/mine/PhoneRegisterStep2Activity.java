/*
 * Second step of phone registration, binding or check-code login: the user types the code sent to
 * a phone number taken from the launching intent. The submit label follows phone_login_type, where
 * 0 means register, 1 bind and 2 login. Click, text and top-bar events go to listener objects
 * created in the field initializers, which reach back into this activity's package-private fields.
 * A CheckCodeCountDownTimer driven by nextSendTime keeps the resend button disabled until the wait
 * runs out. Every way back passes through a confirmation dialog, and the result handlers call
 * savePhoneAndFinish to store the phone and close.
 */
package com.fenlatra.lite.ui.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.net.parser.model.BindPhoneResponse;
import com.fenlatra.lite.net.parser.model.PhoneRegisterResponse;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.widget.topbar.TopBar;
import com.fenlatra.lite.widget.topbar.TopBar.TopBarCallback;

public class PhoneRegisterStep2Activity extends BaseActivity implements TemplateCallbacks {

    private String title;

    // 重新获取验证码
    TextView getCodeAgainButton;

    // 手机号码
    private TextView phoneNumberView;

    // 验证码输入框
    EditText checkCodeInput;

    // 注册按钮
    TextView registerButton;
    
    private CountDownTimer countDownTimer;

    private TopBar topBar;

    /**
     * Seconds left before a new code may be requested; it is set from the nextSendTime extra and
     * lowered by CheckCodeCountDownTimer on each tick.
     */
    int nextSendTime;

    /**
     * 0 register, 1 bind, 2 login; onCreate uses it to pick the submit button label, and any other
     * value leaves the layout's text.
     */
    int phoneLoginType = 0;

    /**
     * The full, unmasked number from the intent: the view shows a masked copy, but
     * savePhoneAndFinish stores this one.
     */
    String phoneNumber;

    long endTimeMillis;

    long startTimeMillis;

    private TextWatcher inputWatcher = new PhoneRegisterStep2TextWatcher(this);

    private View.OnClickListener clickListener = new PhoneRegisterStep2ClickListener(this);

    private TopBarCallback topBarListener = new PhoneRegisterTopBarListener(this);

    /**
     * Restarts the wait from the current nextSendTime. Any running timer is cancelled first, so
     * two timers never lower the shared count together. Zero or less skips the timer and enables
     * the resend button at once. For example, nextSendTime 60 gives a 60000 ms timer.
     */
    final void startCountDown() {
        if (nextSendTime > 0) {
            getCodeAgainButton.setEnabled(false);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CheckCodeCountDownTimer(this, nextSendTime * 1000);
            countDownTimer.start();
        } else {
            getCodeAgainButton.setEnabled(true);
        }
    }

    /**
     * Asks before the user leaves the page: the positive button leaves through
     * LastStepDialogListener, and the negative one only dismisses the dialog.
     */
    final void showLastStepDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.lite_back_to_modify_phone_tip);
        builder.setPositiveButton(R.string.lite_last_step, new LastStepDialogListener(this));
        builder.setNegativeButton(R.string.lite_cancel, new DismissDialogListener(this));
        builder.show();
    }

    // 保存已验证的手机号并关闭页面
    static void savePhoneAndFinish(PhoneRegisterStep2Activity activity) {
        UserInfo user = RecordCacheOps.getRecord();
        // With no cached user nothing is stored, but the activity still returns RESULT_OK and
        // closes.
        if (user != null) {
            user.setPhone(activity.phoneNumber);
            // The old record is removed by its key, and the updated one is saved in its place.
            RecordCacheOps.removeRecord(user.getKey());
            RecordCacheOps.saveRecord(user);
        }
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /**
     * These checks treat a null response as failure and only code 1 as success.
     */
    static boolean isRegisterSuccess(PhoneRegisterResponse response) {
        return response != null && response.resultCode == 1;
    }

    // 验证码请求结果：1 表示已发送
    static boolean isCodeValid(BookInfo.CheckCodeResponse response) {
        return response != null && response.code == 1;
    }

    static boolean isBindSuccess(BindPhoneResponse response) {
        return response != null && response.resultCode == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(wrapContentView(View.inflate(this, R.layout.lite_layout_phone_register_step2, null)));
        // Missing extras fall back to a 0 wait, a null number, type 0 and a null title; a null
        // title selects the default register title below.
        nextSendTime = getIntent().getIntExtra("nextSendTime", 0);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        phoneLoginType = getIntent().getIntExtra("phone_login_type", 0);
        title = getIntent().getStringExtra("title");

        findViewById(R.id.root).setOnClickListener(clickListener);

        View tb = findViewById(R.id.top_bar);
        topBar = new TopBar(tb);
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        } else {
            topBar.setTitle(R.string.lite_register);
        }
        topBar.setCallback(topBarListener);
        findViewById(R.id.right).setVisibility(View.GONE);

        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        checkCodeInput = (EditText) findViewById(R.id.input_check_code);
        getCodeAgainButton = (TextView) findViewById(R.id.get_check_code_again);
        registerButton = (TextView) findViewById(R.id.register);

        checkCodeInput.addTextChangedListener(inputWatcher);
        getCodeAgainButton.setOnClickListener(clickListener);
        phoneNumberView.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);

        // Only an 11-digit number is masked: its first four and last three digits stay, so
        // "12345678901" shows as "1234****901". A number of any other length leaves the view's
        // layout text in place.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            phoneNumberView.setText(phoneNumber.substring(0, 4) + "****" + phoneNumber.substring(8));
        }
        switch (phoneLoginType) {
            case 0:
                registerButton.setText(R.string.lite_check_and_register);
                break;
            case 1:
                registerButton.setText(R.string.lite_bind);
                break;
            case 2:
                registerButton.setText(R.string.lite_login);
                break;
            default:
                break;
        }
        // This runs after the views are bound because the countdown writes to getCodeAgainButton.
        startCountDown();
        checkCodeInput.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from writing to the resend button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        CommonUtils.showSoftInput(checkCodeInput);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is always consumed and turned into the confirmation dialog, so the
        // fragment in the container never sees it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            showLastStepDialog();
            return true;
        }

        // Other keys go to the fragment in R.id.container first and reach the default handling
        // only if it declines them.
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
        // Feeds a synthetic back key through onKeyDown, so goBack also shows the confirmation
        // dialog.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    @Deprecated
    public final void onRetry() {}

    @Override
    public final void onRefresh() {
        // Sets result code 1 and calls the base class's onKeyDown directly, so this path skips the
        // confirmation dialog.
        setResult(1, null);
        super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

}
