/*
 * Checks that ModeSetService keeps a reading screen at its power-save brightness in the
 * low-battery mode. Before each test the settings switch to low battery without following the
 * system brightness. A created service's binder is registered so that ReaderActivity's bind
 * reaches it. After each test the normal mode is restored. The tests advance the main looper clock
 * with idleFor and read the window's screenBrightness. They also raise it by hand to see whether
 * the pings put the dim level back.
 */
package com.baidu.shucheng91.setting.settingservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.baidu.shucheng91.ReaderActivity;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.power.SavePower;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A reading screen in the low-battery power mode (not following the system brightness) binds
 * ModeSetService; the service's pings make the screen put its power-save brightness back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeSetServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ModeSetService> service;

	private static void settings(boolean follow, int powerMode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("light_follow_system", follow).putInt("power_mode", powerMode).commit();
		AppSettings.refresh();
	}

	@Before
	public void lowBatteryModeAndService() {
		settings(false, AppSettings.POWER_LOW_BATTERY);
		service = Robolectric.buildService(ModeSetService.class).create();
		Intent bind = new Intent(app, ModeSetService.class);
		// The binder is tied to this exact intent and component, so the reading screen's bind
		// reaches the created service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ModeSetService.class), service.get().onBind(bind));
	}

	@After
	public void normalMode() {
		// Restoring normal mode keeps the low-battery setting from leaking into other tests.
		settings(true, AppSettings.POWER_NORMAL);
	}

	private static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static float brightness(ReaderActivity screen) {
		// The window value is a fraction from 0 to 1, or BRIGHTNESS_OVERRIDE_NONE when the window
		// leaves brightness to the system.
		return screen.getWindow().getAttributes().screenBrightness;
	}

	private static void setBrightness(ReaderActivity screen, float value) {
		WindowManager.LayoutParams lp = screen.getWindow().getAttributes();
		lp.screenBrightness = value;
		screen.getWindow().setAttributes(lp);
	}

	@Test
	public void pingsKeepThePowerSaveBrightnessOnTheReadingScreen() {
		ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class).setup();
		setBrightness(c.get(), 1f); // something else turned the screen up
		idleFor(31); // first ping after 0.5 s, the screen's timer 30 s later
		// The 0–255 level DEFAULT_LOW_LEVEL is divided by 255 to get the window's 0–1 fraction.
		assertEquals(SavePower.DEFAULT_LOW_LEVEL / 255f, brightness(c.get()), 0.001f);
		c.pause().stop();
	}

	@Test
	public void pingsStopOnceTheScreenHasLeftAndTheServiceEnds() {
		ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class).setup();
		idleFor(31);
		c.pause();
		service.unbind().destroy(); // the last client gone, the system ends the service
		idleFor(1);
		float left = brightness(c.get());
		// After pause the screen has given up its override, and this value is compared below with
		// the one after a long wait.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, left, 0.001f);
		idleFor(100); // no pings any more, so nothing puts the dim level back
		assertEquals(left, brightness(c.get()), 0.001f);
		c.stop();
	}
}
