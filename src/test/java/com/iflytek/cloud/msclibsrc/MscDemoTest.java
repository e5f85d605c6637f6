/*
 * Builds MscDemo from an explicit intent, types text into its input field and clicks the speak
 * control. It then checks the toasts in order: "play begin" right after the click, and "play over"
 * once the main looper has run long enough for playback to end.
 */
package com.iflytek.cloud.msclibsrc;

import static com.melmemex.zhuishu.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melmemex.zhuishu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recognizer/synthesizer demo screen, started with an explicit intent in a fresh process (no player made before). */
@RunWith(RobolectricTestRunner.class)
public class MscDemoTest {

	@Test
	public void speakReadsTheInputFieldToItsEnd() throws Exception {
		MscDemo demo = Robolectric.buildActivity(MscDemo.class,
				new Intent(RuntimeEnvironment.getApplication(), MscDemo.class)).setup().get();
		((EditText) demo.findViewById(R.interpolator.lite_accelerate_interpolator)).setText("Hello there");
		// The first id is the EditText whose text is read, and this second one is the control that
		// starts reading.
		demo.findViewById(R.interpolator.lite_decelerate_interpolator).performClick();
		assertEquals("play begin", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "play over".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("play over", ShadowToast.getTextOfLatestToast());
	}
}
