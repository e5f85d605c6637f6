/*
 * Checks that a first-run guide overlay is shown once and then stays off. The test clears the
 * "setting_wizards" store, the cached bookstoreReselectWizard value and the open wizardWindows so
 * it starts as on a fresh install. It shows the guide on a real activity and taps it away. It then
 * asks again and expects nothing, even after the in-memory cache is reset.
 */
package com.baidu.shucheng91.common.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A guide overlay shows once, is dismissed by a tap, and is remembered in "setting_wizards". */
@RunWith(RobolectricTestRunner.class)
public class WizardManagerTest {

	@Test
	public void guideShowsOnceAndIsRemembered() {
		WizardManager.WizardType type = WizardManager.WizardType.bookstore_reselect;
		// Without this reset, a flag left by an earlier test would make isShown true before
		// anything is shown.
		ApplicationInit.appContext.getSharedPreferences("setting_wizards", Context.MODE_PRIVATE).edit().clear().commit();
		WizardManager.bookstoreReselectWizard = -1;
		WizardManager.wizardWindows.clear();
		assertFalse(WizardManager.isShown(type));

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Idling here lets the activity's own setup work finish first, so show runs on a settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		WizardManager.show(activity, type);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = WizardManager.wizardWindows.get(type).popup;
		assertTrue(popup.isShowing());
		// Showing the guide stores 1 under the type's name, so a new process can know it was seen.
		assertEquals(1, ApplicationInit.appContext.getSharedPreferences("setting_wizards", Context.MODE_PRIVATE)
				.getInt("bookstore_reselect", 0));

		// A tap fades it out and closes it.
		popup.getContentView().performClick();
		// A plain idle would not move the clock; one second of looper time lets the fade-out
		// finish and close the popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(popup.isShowing());

		// Not shown again, in this process or the next (the flag is read back from the store).
		WizardManager.show(activity, type);
		shadowOf(Looper.getMainLooper()).idle();
		// The containsKey check is needed because a refused show may leave no window entry for the
		// type.
		assertFalse(WizardManager.wizardWindows.containsKey(type) && WizardManager.wizardWindows.get(type).popup.isShowing());
		// With the cached value back at -1, isShown can only answer true from the stored 1.
		WizardManager.bookstoreReselectWizard = -1;
		assertTrue(WizardManager.isShown(type));
	}
}
