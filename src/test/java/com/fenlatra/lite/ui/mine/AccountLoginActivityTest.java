/*
 * Runs the account screens against a StubServer that is started on a free port before each test,
 * with UrlBuilder pointed at it, and stopped after. Each test builds the screen activities itself
 * and follows the intents they record from one screen to the next. Outcomes are read from toasts,
 * shadow result codes and RecordCacheOps.getRecord, and waitFor polls until each step has
 * finished.
 */
package com.fenlatra.lite.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account screens against the server stand-in: password login, phone-code login in two steps, QQ/Weibo. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
	/**
	 * A new server for each test, set by startServer.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		server.start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Up to 250 rounds of a 20 ms sleep and an idle of the main looper, about 5 s, before failing
	 * with timed out. Unlike the shelf tests, it runs due work without moving the looper clock.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Returns null when no toast has been shown, otherwise the latest toast's text as a string.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void passwordLoginRefusesEmptyFieldAndWrongPasswordThenLogsIn() throws Exception {
		AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		EditText account = activity.findViewById(R.id.account);
		EditText password = activity.findViewById(R.id.password);
		account.setText("reader");
		// Login stays disabled while a field is empty; only the account is filled at this point.
		assertFalse("login with an empty password field", activity.findViewById(R.id.login).isEnabled());

		password.setText("wrong");
		assertTrue(activity.findViewById(R.id.login).isEnabled());
		activity.findViewById(R.id.login).performClick();
		// A wrong password leaves the screen open, with the server's message shown as the toast.
		waitFor(() -> "wrong password".equals(toast()));
		assertFalse(activity.isFinishing());

		password.setText("secret123");
		activity.findViewById(R.id.login).performClick();
		// A successful login finishes the activity with RESULT_OK and caches the record the server
		// returned.
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.lite_login_success), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Demo Reader", RecordCacheOps.getRecord().getNickName());
	}

	@Test
	public void phoneCodeLoginInTwoStepsCreatesTheAccount() throws Exception {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		login.findViewById(R.id.login_with_checkcode).performClick();
		Intent toStep1 = shadowOf(login).getNextStartedActivity();
		assertEquals(PhoneRegisterStep1Activity.class.getName(), toStep1.getComponent().getClassName());

		PhoneRegisterStep1Activity step1 = Robolectric.buildActivity(PhoneRegisterStep1Activity.class, toStep1).setup().get();
		String phone = "13800001234";
		((EditText) step1.findViewById(R.id.input_phone_number)).setText(phone);
		step1.findViewById(R.id.get_check_code).performClick();
		// Step 1 starts step 2 only after the code request is sent. The code is then read back
		// from the server by phone number.
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Intent toStep2 = shadowOf(step1).getNextStartedActivity();
		assertEquals(PhoneRegisterStep2Activity.class.getName(), toStep2.getComponent().getClassName());
		String code = server.lastCode(phone);
		assertNotNull("code sent", code);

		PhoneRegisterStep2Activity step2 = Robolectric.buildActivity(PhoneRegisterStep2Activity.class, toStep2).setup().get();
		// Resend starts disabled, while the countdown runs.
		assertFalse("resend waits for the countdown", step2.findViewById(R.id.get_check_code_again).isEnabled());
		((EditText) step2.findViewById(R.id.input_check_code)).setText(code);
		step2.findViewById(R.id.register).performClick();
		waitFor(step2::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
		assertEquals(phone, RecordCacheOps.getRecord().getPhone());
	}

	@Test
	public void thirdPartyLoginComesBackFailedOrCancelled() throws Exception {
		AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		activity.findViewById(R.id.weibo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toast(), toast().startsWith("Weibo login failed"));
		// Delivers a cancelled activity result to the login helper, which reports it with the
		// cancelled toast.
		activity.loginHelper.handleActivityResult(32973, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.lite_weibo_login_cancelled), toast());

		// The other third-party button finishes the screen with a cancelled toast, and no account
		// record is cached.
		activity.findViewById(R.id.qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(toast(), toast().startsWith(activity.getString(R.string.lite_qq_login_cancelled)));
		assertEquals(null, RecordCacheOps.getRecord());
	}
}
