/*
 * Drives the phone-binding and password flows end to end under Robolectric, with a StubServer
 * answering every API call because UrlBuilder is pointed at it before each test. Each test logs in
 * through LoginApi, then builds each next screen as a Robolectric activity from the intent the
 * previous screen recorded, types into its fields and clicks. Because the server work finishes
 * later, waitFor polls until a toast, a finish or a change to RecordCacheOps' cached record
 * appears. minePage pauses the Choreographer, so settle and waitFor must advance looper time
 * rather than just idle. Outcomes are checked against the cached record, the UserAccess bridge and
 * fresh logins.
 */
package com.fenlatra.lite.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.js.ptl.PtlBridgesTest;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.UserAccess;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone (10111) and setting a password (10112) from the Mine page, with a logged-in session. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneAndPasswordTest {
	private StubServer server;
	/**
	 * Set by minePage; the tests look for intents started from this activity, so minePage must run
	 * before started(page, ...).
	 */
	private ShopDetailActivity page;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		// Every API URL the app builds now goes to this server; stopServer puts the base URL back
		// to null once the server is gone.
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}

	/**
	 * Blocks until the server answers. The secret is DES-encrypted before it goes into LoginInfo,
	 * and only the response's result flag is returned.
	 */
	private static boolean login(String account, String secret) {
		return LoginApi.login(RuntimeEnvironment.getApplication(),
				new LoginInfo(account, DesEncryptor.encryptToString(secret))).result;
	}

	/**
	 * Checks once before sleeping, so a condition that is already met costs nothing. Otherwise it
	 * runs up to 250 rounds of 20 ms sleep plus 20 ms of looper time, about 5 s, then fails with
	 * the latest toast, since these flows report errors as toasts.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean met = done.getAsBoolean();
		for (int i = 0; i < 250 && !met; i++) {
			Thread.sleep(20);
			settle();
			met = done.getAsBoolean();
		}
		assertTrue("timed out; toast: " + toast(), met);
	}

	/** Runs what is due, past a pending frame (a paused frame holds back posted work). */
	private static void settle() {
		// 20 ms is longer than the 16 ms frame delay set in minePage, so each call lets one
		// pending frame fire, along with the work queued behind it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static String toast() {
		// Returns null when no toast has been shown, which is why callers put the literal first in
		// equals.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The Mine page on a web screen, and its UserAccess bridge. */
	private UserAccess minePage() {
		// With frames paused and delayed, frames run only as looper time passes; the one-second
		// idleFor below gives the activity's startup and the web screen that time.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("url", server.getBaseUrl() + "web/mine.html");
		page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = PtlBridgesTest.findWebView(page.getWindow().getDecorView());
		// The bridge is looked up by the simple class name it is registered under on the WebView;
		// the tests call its methods directly, as the page's script would.
		return (UserAccess) shadowOf(web).getJavascriptInterface(UserAccess.class.getSimpleName());
	}

	/** The next screen started for a result from an activity that is of the given class (others passed over). */
	private static IntentForResult started(Activity from, Class<?> screen) {
		// getNextStartedActivityForResult removes each intent it returns, so intents skipped here
		// are gone for later calls. The loop ends with null once the queue is empty.
		for (IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
			if (screen.getName().equals(next.intent.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	/** Step one: the number typed, the code requested; returns step two as step one opens it. */
	private PhoneRegisterStep2Activity codeSentTo(Intent toStep1, String phone) throws Exception {
		// Built from the caller's intent so that its extras, such as phone_login_type, reach step
		// one.
		PhoneRegisterStep1Activity step1 = Robolectric.buildActivity(PhoneRegisterStep1Activity.class, toStep1).setup().get();
		((EditText) step1.findViewById(R.id.input_phone_number)).setText(phone);
		step1.findViewById(R.id.get_check_code).performClick();
		// A one-element array lets the lambda hand out the intent it finds, since a captured local
		// must be effectively final.
		IntentForResult[] toStep2 = new IntentForResult[1];
		waitFor(() -> (toStep2[0] = started(step1, PhoneRegisterStep2Activity.class)) != null);
		return Robolectric.buildActivity(PhoneRegisterStep2Activity.class, toStep2[0].intent).setup().get();
	}

	private static void submit(PhoneRegisterStep2Activity step2, String code) {
		((EditText) step2.findViewById(R.id.input_check_code)).setText(code);
		step2.findViewById(R.id.register).performClick();
	}

	/**
	 * Sets all three fields and returns the screen so a test can chain on commitButton.
	 */
	private static SetPasswordActivity fill(SetPasswordActivity screen, String old, String password, String confirm) {
		screen.oldPasswordInput.setText(old);
		screen.newPasswordInput.setText(password);
		screen.confirmPasswordInput.setText(confirm);
		return screen;
	}

	@Test
	public void minePageBindsAPhoneToTheLoggedInAccount() throws Exception {
		assertTrue(login("reader", "secret123"));
		UserAccess user = minePage();
		// The cached record has no phone after this login, so user.login() shows a dialog whose
		// negative button leads to step one.
		user.login(); // logged in, no phone yet: the page offers to bind one
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		IntentForResult toStep1 = started(page, PhoneRegisterStep1Activity.class);
		assertEquals(2050, toStep1.requestCode);
		// Step one is started from the Mine page with this request code and phone_login_type 1; in
		// that mode step two's button reads lite_bind.
		assertEquals(1, toStep1.intent.getIntExtra("phone_login_type", -1));

		String phone = "13900002222";
		PhoneRegisterStep2Activity step2 = codeSentTo(toStep1.intent, phone);
		assertEquals(step2.getString(R.string.lite_bind), ((TextView) step2.findViewById(R.id.register)).getText().toString());
		submit(step2, "000000");
		// A wrong code leaves step two open and the cached record still without a phone.
		waitFor(() -> "wrong verification code".equals(toast()));
		assertFalse(step2.isFinishing());
		assertNull(RecordCacheOps.getRecord().getPhone());

		Thread.sleep(1000); // the button takes one tap a second
		// Clears the error toast so the toast checked after the second submit can only come from
		// that submit.
		ShadowToast.reset();
		// lastCode returns the code the server issued for this number when step one requested it.
		submit(step2, server.lastCode(phone));
		waitFor(step2::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
		assertEquals("phone bound", toast());
		assertEquals(phone, RecordCacheOps.getRecord().getPhone());
		// getuserinfo builds its JSON from the updated record, so the bound number shows up under
		// MobilePhone.
		assertEquals(phone, new JSONObject(user.getuserinfo()).getString("MobilePhone"));

		user.login(); // a phone is bound now: straight to the login screen
		settle();
		assertEquals(2053, started(page, AccountLoginActivity.class).requestCode);
	}

	/** Jobs 2 and 3: the password screen's checks, then "bind now" registers a phone (type 0) on the session. */
	@Test
	public void setPasswordChecksTheInputThenBindNowRegistersAPhone() throws Exception {
		String phone = "13900003333"; // a phone-code account has no password yet
		// Asks the server to issue a code for the number, then logs in with that code, encrypted
		// like a password, on a LoginInfo whose type is TYPE_ERROR.
		assertTrue(LoginApi.requestAuthorization(2, phone).result);
		LoginInfo codeLogin = new LoginInfo(phone, DesEncryptor.encryptToString(server.lastCode(phone)));
		codeLogin.type = LoginInfo.TYPE_ERROR;
		assertTrue(LoginApi.login(RuntimeEnvironment.getApplication(), codeLogin).result);
		minePage().setpsw();
		settle();
		IntentForResult toSet = started(page, SetPasswordActivity.class);
		assertEquals(2051, toSet.requestCode);
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, toSet.intent).setup().get();
		// The old-password field is hidden because this account has no password yet.
		assertEquals(View.GONE, screen.oldPasswordInput.getVisibility());

		// Five characters leave the button disabled. Six enable it even when the confirmation
		// differs, and the mismatch is reported only on click, by the lite_confirm_psw_input_error
		// toast.
		assertFalse("under 6 characters", fill(screen, "", "abc12", "abc12").commitButton.isEnabled());
		assertTrue(fill(screen, "", "abc123", "abc124").commitButton.isEnabled());
		screen.commitButton.performClick();
		settle();
		assertEquals(screen.getString(R.string.lite_confirm_psw_input_error), toast());

		// A matching pair succeeds, sets the record's password state to 1 and shows the offer to
		// bind a phone.
		fill(screen, "", "abc123", "abc123").commitButton.performClick();
		waitFor(() -> screen.getString(R.string.lite_set_password_success).equals(toast()));
		assertEquals(1, RecordCacheOps.getRecord().getPasswordState());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.lite_bind_phone_dialog_msg), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Bind now"
		settle();
		assertTrue(screen.isFinishing());
		Intent toStep1 = started(screen, PhoneRegisterStep1Activity.class).intent;
		// From the password screen, step one is started with phone_login_type 0, and step two's
		// button reads lite_check_and_register.
		assertEquals(0, toStep1.getIntExtra("phone_login_type", 0));

		String other = "13900004444";
		PhoneRegisterStep2Activity step2 = codeSentTo(toStep1, other);
		assertEquals(step2.getString(R.string.lite_check_and_register), ((TextView) step2.findViewById(R.id.register)).getText().toString());
		submit(step2, server.lastCode(other));
		waitFor(step2::isFinishing);
		assertEquals(other, RecordCacheOps.getRecord().getPhone());
		// Logging in with the phone and the new password shows the password was stored by the
		// server, not only in the cache.
		assertTrue("the password set logs in", login(phone, "abc123"));
	}

	@Test
	public void changingAPasswordAsksForTheOldOne() throws Exception {
		assertTrue(login("reader", "secret123"));
		// Changes the cached record and saves it before the screen is built, so
		// SetPasswordActivity reads a set password and a bound phone when it is created.
		UserInfo user = RecordCacheOps.getRecord(); // as after setting one and binding a phone here
		user.setPasswordState(1);
		user.setPhone("13900005555");
		RecordCacheOps.saveRecord(user);
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		// Built with no extras, the screen shows the old-password field because the record says a
		// password exists.
		assertEquals(View.VISIBLE, screen.oldPasswordInput.getVisibility());
		assertFalse("old password too short", fill(screen, "short", "newpass1", "newpass1").commitButton.isEnabled());

		// A wrong old password gives a toast and leaves the screen open; the right one finishes it
		// with RESULT_OK.
		fill(screen, "secret999", "newpass1", "newpass1").commitButton.performClick();
		waitFor(() -> "wrong password".equals(toast()));
		assertFalse(screen.isFinishing());

		fill(screen, "secret123", "newpass1", "newpass1").commitButton.performClick();
		waitFor(screen::isFinishing); // phone bound: no offer to bind one
		assertEquals(screen.getString(R.string.lite_modify_password_success), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The old password was secret123; only the new one is tried here.
		assertTrue(login("reader", "newpass1"));
	}
}
