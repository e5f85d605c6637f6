/*
 * Exercises LoginApi against the stub server. Each blocking login call runs on a worker thread
 * through offMain while the test thread keeps idling the main looper, so work the call posts there
 * can run. The tests check that a successful login stores the user id and session token in
 * RecordCacheOps and that a wrong password leaves them unchanged. They also check that an account
 * registered with a phone code can log in again from the stored account when no LoginInfo is
 * given. Teardown clears the API base URL so no later test is aimed at the stopped server.
 */
package com.fenlatra.lite.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.net.response.model.LoginResult;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login (10101) against the server stand-in through LoginApi, as the Mine screens call it: the
 * password is sent DES-encrypted, the reply parsed into LoginResult and the user stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiStubServerTest {
	private StubServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}

	private static <T> T offMain(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		// Checks every 20 ms for at most 400 rounds, about eight seconds, idling the main looper
		// each time.
		for (int i = 0; i < 400 && !task.isDone(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// get waits one more second at most: it throws TimeoutException if the job still runs, or
		// ExecutionException wrapping the job's own failure.
		return task.get(1, TimeUnit.SECONDS);
	}

	private ParseResult login(LoginInfo info) throws Exception {
		return offMain(() -> LoginApi.login(app, info));
	}

	@Test
	public void passwordLoginStoresTheUserAndAWrongPasswordFails() throws Exception {
		ParseResult ok = login(new LoginInfo("reader", DesEncryptor.encryptToString("secret123")));
		assertTrue(String.valueOf(ok), ok instanceof LoginResult && ok.result);
		LoginResult user = (LoginResult) ok;
		assertEquals("reader", user.userName);
		assertEquals(user.userId, RecordCacheOps.getRecord().getUserId());
		// later protocol URLs carry the session the login handed out
		assertEquals(user.token, RecordCacheOps.getName());

		// Same user, password differing by one character.
		ParseResult wrong = login(new LoginInfo("reader", DesEncryptor.encryptToString("secret124")));
		assertNotNull(wrong);
		assertFalse(wrong.result);
		// A failed login leaves the earlier session's token in place.
		assertEquals(user.token, RecordCacheOps.getName());
	}

	@Test
	public void phoneRegistrationMakesAnAccountThatLogsInAgain() throws Exception {
		String phone = "13800001111";
		ParseResult sent = offMain(() -> LoginApi.requestAuthorization(2, phone));
		assertTrue(sent.result);
		// lastCode reads back the code the server issued for this phone after the request above;
		// it is sent DES-encrypted as the password.
		LoginInfo register = new LoginInfo(phone, DesEncryptor.encryptToString(server.lastCode(phone)));
		register.type = LoginInfo.TYPE_ERROR;
		ParseResult made = login(register);
		assertTrue(String.valueOf(made), made instanceof LoginResult && made.result);
		String userId = ((LoginResult) made).userId;

		// the start-up login: the stored account and its refresh token
		ParseResult again = login(null);
		assertTrue(String.valueOf(again), again instanceof LoginResult && again.result);
		assertEquals(userId, ((LoginResult) again).userId);
		// The start-up login stores its own newly issued token as the current session.
		assertEquals(((LoginResult) again).token, RecordCacheOps.getName());
	}
}
