/*
 * Runs the login screen for an account and password. onCreate inflates the layout, points every
 * clickable view at one shared click listener and both inputs at one text watcher, and hides the
 * top bar's right view. Static helpers act on the activity's package-private fields: third-party
 * login through a lazily made helper, toggling password visibility, and opening phone registration
 * with request code 2050. Results that come back are echoed with setResult, and RESULT_OK closes
 * this screen too. Back presses reach the fragment stack in R.id.container before the default
 * handling.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.login.ThirdPartyLoginHelper;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.widget.topbar.TopBar;

public class AccountLoginActivity extends BaseActivity implements TemplateCallbacks {
    private final String personalStateUrl = "http://h5.reader.example/Wap/PersonalState.aspx?extheight=55";
    EditText accountInput;
    EditText passwordInput;
    ImageView passwordSwitch;
    View loginButton;
    View deleteButton;
    /**
     * Either third-party login helper creates this on first use, and later calls reuse it.
     */
    ThirdPartyLoginHelper loginHelper;

    /**
     * Holds the current display state, where false means the text is masked now;
     * togglePasswordVisibility reads it before flipping it.
     */
    boolean passwordVisible = false;

    private TopBar topBar;
    private View getBackPasswordButton;
    private View loginWithCodeButton;

    /**
     * All three listeners are built during construction and receive this activity.
     */
    private TextWatcher textWatcher = new AccountLoginTextWatcher(this);
    private View.OnClickListener clickListener = new AccountLoginClickListener(this);
    private TopBar.TopBarCallback topBarListener = new AccountLoginTopBarListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = View.inflate(this, R.layout.lite_layout_login, null);
        setContentView(attachContent(v));

        // The root view shares the same click listener as the buttons.
        findViewById(R.id.root).setOnClickListener(clickListener);

        View topBarV = findViewById(R.id.top_bar);
        topBar = new TopBar(topBarV);
        topBar.setTitle(R.string.lite_login);
        topBar.setCallback(topBarListener);

        View right = findViewById(R.id.right);
        right.setVisibility(View.GONE);

        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);

        passwordSwitch = (ImageView) findViewById(R.id.password_switch);
        getBackPasswordButton = findViewById(R.id.get_back_password);
        loginWithCodeButton = findViewById(R.id.login_with_checkcode);
        loginButton = findViewById(R.id.login);
        deleteButton = findViewById(R.id.delete);

        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        passwordSwitch.setOnClickListener(clickListener);
        getBackPasswordButton.setOnClickListener(clickListener);
        loginWithCodeButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        accountInput.requestFocus();

        findViewById(R.id.qq).setOnClickListener(clickListener);
        findViewById(R.id.weibo).setOnClickListener(clickListener);
    }

    /**
     * Starts the login through the helper and finishes this activity at once, unlike
     * loginWithWeibo, which leaves it open.
     */
    static void loginWithQq(AccountLoginActivity activity) {
        if (activity.loginHelper == null) {
            activity.loginHelper = new ThirdPartyLoginHelper(activity);
        }
        activity.loginHelper.loginQq();
        activity.finish();
    }

    static void loginWithWeibo(AccountLoginActivity activity) {
        if (activity.loginHelper == null) {
            activity.loginHelper = new ThirdPartyLoginHelper(activity);
        }
        activity.loginHelper.loginWeibo();
    }

    static void togglePasswordVisibility(AccountLoginActivity activity) {
        // The selection is read before the transformation method changes so it can be put back
        // afterward.
        int selectionStart = activity.passwordInput.getSelectionStart();
        int selectionEnd = activity.passwordInput.getSelectionEnd();
        // Example: with passwordVisible false, the on icon and plain text are shown and then the
        // flag becomes true; the next call masks the text again.
        if (activity.passwordVisible) {
            activity.passwordSwitch.setImageResource(R.drawable.lite_phone_register_psw_off);
            activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            activity.passwordSwitch.setImageResource(R.drawable.lite_phone_register_psw_on);
            activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // 切换显示方式后恢复原来的光标选区
        if (activity.passwordInput.length() >= selectionEnd) {
            // The length check keeps setSelection from being given an end past the current text,
            // which would throw.
            activity.passwordInput.setSelection(selectionStart, selectionEnd);
        }
        // 只允许输入密码可用的字符
        activity.passwordInput.setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.lite_password_digits)));
        activity.passwordVisible = !activity.passwordVisible;
    }

    /**
     * Opens registration for a result. PhoneRegisterStep1Activity receives the title, the tip flag
     * and login type 0 through these extras.
     */
    static void openPhoneRegister(AccountLoginActivity activity) {
        Intent intent = new Intent(activity, PhoneRegisterStep1Activity.class);
        intent.putExtra("title", activity.getString(R.string.lite_register));
        intent.putExtra("showTip", true);
        intent.putExtra("phone_login_type", 0);
        activity.startActivityForResult(intent, 2050);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code is passed on to this activity's caller, whatever the request code was.
        setResult(resultCode);
        // On success both screens close, so the caller sees RESULT_OK straight from the
        // registration flow.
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
        // The fragment stack in R.id.container gets the key first, and the activity's default
        // handling runs only if the stack does not consume it.
        return getFragmentStack(R.id.container).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * The TemplateCallbacks methods from here to restorePreferences are final and empty, so these
     * events do nothing on this screen.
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
        // Sends a synthetic back press through onKeyDown so the fragment stack can pop before the
        // activity reacts.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public final void onRefresh() {
        // Marks the result RESULT_FIRST_USER with no data.
        setResult(Activity.RESULT_FIRST_USER, null);
        // Calls the superclass directly, which skips this class's onKeyDown and so the fragment
        // stack.
        super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
