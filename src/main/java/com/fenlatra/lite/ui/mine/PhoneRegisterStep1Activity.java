/*
 * Runs the first step of phone registration, where the user enters a number and asks for a check
 * code. onCreate reads the title, showTip and phone_login_type extras, falls back to a default
 * agreement address when the configured base URL is empty, and shows an agreement notice only when
 * showTip is set. Static helpers turn a check-code status into a toast, offer a dialog for an
 * already bound number, send the request on a new thread, and open step two with request code
 * 1000. Results are echoed to the caller, and RESULT_OK closes this screen as well.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.dialog.LiteDialog;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.widget.topbar.TopBar;

public class PhoneRegisterStep1Activity extends BaseActivity implements TemplateCallbacks {
    /**
     * Becomes serviceUrl only when the configured base URL is null or empty.
     */
    private final String defaultUrl = "http://h5.reader.example/Wap/PersonalState.aspx?extheight=55";
    EditText phoneInput;
    View checkCodeButton;
    View deleteButton;

    private TopBar topBar;
    private TextView serviceAgreementView;

    private TextWatcher textWatcher = new PhoneRegisterStep1TextWatcher(this);
    private View.OnClickListener clickListener = new PhoneRegisterStep1ClickListener(this);
    private TopBar.TopBarCallback topBarListener = new PhoneRegisterStep1ActionListener(this);
    /**
     * Target of the agreement link shown when showTip is set.
     */
    String serviceUrl;
    String title;
    private boolean showTip = false;
    /**
     * Working login type, sent with the check-code request and to step two; it starts equal to
     * loginTypeExtra.
     */
    int loginType = 0;
    /**
     * loginType属性的记录
     */
    int loginTypeExtra = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = View.inflate(this, R.layout.lite_layout_phone_register_step1, null);
        setContentView(attachContent(v));
        serviceUrl = AppConfig.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            serviceUrl = defaultUrl;
        }
        this.title = getIntent().getStringExtra("title");
        this.showTip = getIntent().getBooleanExtra("showTip", false);
        this.loginTypeExtra = getIntent().getIntExtra("phone_login_type", 0);
        this.loginType = loginTypeExtra;

        findViewById(R.id.root).setOnClickListener(clickListener);

        View topBarV = findViewById(R.id.top_bar);
        topBar = new TopBar(topBarV);
        // A missing or empty title extra falls back to the register string.
        if (!TextUtils.isEmpty(this.title)) {
            topBar.setTitle(this.title);
        } else {
            topBar.setTitle(com.melmemex.zhuishu.R.string.lite_register);
        }

        topBar.setCallback(topBarListener);

        View right = findViewById(R.id.right);
        right.setVisibility(View.GONE);

        phoneInput = (EditText) findViewById(R.id.input_phone_number);
        checkCodeButton = findViewById(R.id.get_check_code);
        serviceAgreementView = (TextView) findViewById(R.id.searvice_agreement);
        
        deleteButton = findViewById(R.id.delete);
        phoneInput.addTextChangedListener(textWatcher);
        checkCodeButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        // Builds the notice as HTML so the agreement text becomes a link span pointing to
        // serviceUrl.
        if (showTip) {
            StringBuilder sb = new StringBuilder("注册即视为同意<a href='");
            sb.append(serviceUrl);
            sb.append("'>示例书城服务协议</a>，系统将同步为您创建示例书城帐号");
            Spanned content = Html.fromHtml(sb.toString());
            serviceAgreementView.setText(content);
            // No movement method is set on the view, so the link span opens nothing by itself and
            // taps go to clickListener.
            serviceAgreementView.setOnClickListener(clickListener);
        } else {
            serviceAgreementView.setVisibility(View.GONE);

        }

        phoneInput.requestFocus();
    }

    /**
     * A null response counts as status 0, which showSendError reports as a failed send.
     */
    static int getStatus(BookInfo.CheckCodeResponse result) {
        return result == null ? 0 : result.code;
    }

    static void showSendError(int status) {
        // Statuses -2, -1, 0 and 2 each map to one toast, and any other value, such as 1, shows
        // nothing.
        switch (status) {
            case -2:
                ToastUtil.show(R.string.lite_phone_is_invalid);
                break;
            case -1:
                ToastUtil.show(R.string.lite_phone_has_bound);
                break;
            case 0:
                ToastUtil.show(R.string.lite_send_failed);
                break;
            case 2:
                ToastUtil.show(R.string.lite_check_code_count_over_max);
                break;
            default:
                break;
        }
    }

    static void showPhoneBoundDialog(PhoneRegisterStep1Activity activity) {
        LiteDialog.Builder builder = new LiteDialog.Builder(activity);
        builder.setMessage(R.string.lite_phone_has_bound);
        // The negative button lets the user change the number, while the positive one goes ahead
        // and sends the check code for it.
        builder.setNegativeButton(R.string.lite_modify_phone_number, new PhoneRegisterStep1DismissListener(activity));
        builder.setPositiveButton(R.string.lite_send_check_code, new PhoneRegisterStep1ConfirmListener(activity));
        builder.show();
    }

    static void selectPhoneNumber(PhoneRegisterStep1Activity activity) {
        // Selects the whole number so that typing replaces it.
        activity.phoneInput.setSelection(0, activity.phoneInput.length());
    }

    static void sendCheckCode(PhoneRegisterStep1Activity activity, DialogInterface dialog) {
        // Shows the waiting indicator before the request starts. The task runs on a fresh Thread,
        // off the UI thread, and is handed the dialog.
        activity.showWaiting(0);
        new Thread(new PhoneRegisterStep1VerifyTask(activity, dialog)).start();
    }

    static void openStep2(PhoneRegisterStep1Activity activity, BookInfo.CheckCodeResponse result) {
        // Hides the waiting indicator that sendCheckCode started. result must not be null, since
        // nextSendTime is read from it.
        activity.hideWaiting();
        Intent intent = new Intent(activity, PhoneRegisterStep2Activity.class);
        intent.putExtra("phoneNumber", activity.phoneInput.getText().toString());
        intent.putExtra("nextSendTime", result.nextSendTime);
        intent.putExtra("phone_login_type", activity.loginType);
        intent.putExtra("title", activity.title);
        // Opens step two for a result, so its outcome comes back through onActivityResult.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Runs the network request (action 10110) synchronously on the calling thread, through the
     * same call as the check-code button.
     */
    static BookInfo.ParseResult requestCheckCode(PhoneRegisterStep1Activity activity, String phoneNumber) {
        // Uses loginType, the working value, not loginTypeExtra.
        return LoginApi.requestAuthorization(activity.loginType, phoneNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes on whatever step two returns. AccountLoginActivity, which opens this screen,
        // closes itself in turn on RESULT_OK.
        setResult(resultCode);
        if (resultCode == Activity.RESULT_OK) {
            finish(); // 直接自动关闭当前页面
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the pause completes.
        CommonUtils.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment stack in R.id.container gets keys before the activity's default handling.
        return getFragmentStack(R.id.container).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * These TemplateCallbacks overrides, up to restorePreferences, are final and empty.
     */
    @Override
    @Deprecated
    public final void onProgress(int progress) {
    }

    @Override
    @Deprecated
    public final void onItemInserted(int index, int total) {
    }

    @Override
    @Deprecated
    public final void onItemChanged(int index, int total) {
    }

    @Override
    @Deprecated
    public final void onDownload(DownloadRecord record) {
    }

    @Override
    @Deprecated
    public final void onMessage(String message) {
    }

    @Override
    @Deprecated
    public final void onAlert(String message) {
    }

    @Override
    @Deprecated
    public final void onRetry() {
    }

    @Override
    @Deprecated
    public final void onPageRange(int nr, int pageCount) {
    }

    @Override
    @Deprecated
    public final void restorePreferences(boolean hard) {
    }

    @Override
    public final void goBack() {
        // Sends a synthetic back press through onKeyDown so stacked fragments are popped first.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public final void onRefresh() {
        // Sets RESULT_FIRST_USER with no data, then sends a back press straight to the superclass,
        // bypassing the fragment stack.
        setResult(Activity.RESULT_FIRST_USER, null);
        super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
