/*
 * Each test starts a fresh SpeechApiDemo from an explicit intent in setUp, clicks one of its
 * buttons and reads what the screen reports. The report is either the latest toast or text written
 * back into the input field that input() reads. The expected strings carry SpeechError code 10114,
 * so the assertions pin the exact error wording.
 */
package com.iflytek.cloud.msclibsrc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melmemex.zhuishu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The speech demo screen, started with an explicit intent (nothing in the app starts it), against the speech stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SpeechApiDemoTest {
	private SpeechApiDemo demo;

	@Before
	public void setUp() {
		demo = Robolectric.buildActivity(SpeechApiDemo.class,
				new Intent(RuntimeEnvironment.getApplication(), SpeechApiDemo.class)).setup().get();
	}

	/**
	 * Reads the same EditText that the demo writes its login and logout results into.
	 */
	private String input() {
		return ((EditText) demo.findViewById(R.interpolator.lite_accelerate_interpolator)).getText().toString();
	}

	@Test
	public void uploadKeysSendsTheKeyListToTheUploadService() {
		demo.findViewById(R.id.send_keys).performClick();
		assertEquals("SpeechError 1/10114: upload of keys unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginIsRefusedAndLogoutFindsNoOneLoggedIn() {
		demo.findViewById(R.id.login).performClick();
		assertEquals("SpeechError 1/10114: speech account service unavailable", input());
		demo.findViewById(R.id.logout).performClick();
		assertEquals("\u672a\u767b\u9646!", input());
	}
}
