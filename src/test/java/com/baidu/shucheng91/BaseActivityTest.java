/*
 * Robolectric tests that drive real activities through their lifecycle and read the results from
 * window attributes, shared preferences, the static activity stack and the bookmark database. Each
 * test puts shared state back where it can: the brightness test restores the default settings, the
 * stack test drains the stack, and the bookmark test empties its table.
 */
package com.baidu.shucheng91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.favorite.ReadMarkStore;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.power.SavePower;
import com.melmemex.zhuishu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base screen layer: brightness of a reading screen and the low-battery mode, the
 * activity stack, the add-bookmark dialog and the orientation lock.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Moves the main looper 600 ms ahead, so posted and delayed work, such as restoring the
	 * brightness on pause, has run before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Writes the brightness and power settings to the "setting" preferences synchronously with
	 * commit, then refreshes AppSettings so that the next screen sees these values.
	 */
	private static void settings(boolean follow, int level, int powerMode) {
		ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("light_follow_system", follow).putInt("light_level", level)
				.putInt("power_mode", powerMode).commit();
		AppSettings.refresh();
	}

	/**
	 * A value in 0..1 when the window overrides the brightness, or BRIGHTNESS_OVERRIDE_NONE when
	 * it leaves the brightness to the system.
	 */
	private static float brightness(ReaderActivity activity) {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void readingScreenAppliesAndRestoresBrightnessWithLowBatteryMode() {
		// A system brightness of 90 differs from the stored level of 200, so the window can be
		// seen to take the stored level.
		Settings.System.putInt(ApplicationInit.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);

		// The stored level, given back to the system on leaving.
		settings(false, 200, AppSettings.POWER_NORMAL);
		ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class).setup();
		// A level of 200 becomes 200 / 255, about 0.784, on the window.
		assertEquals(200 / 255f, brightness(c.get()), 0.001f);
		c.pause();
		idle();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(c.get()), 0.001f);

		// Follow the system: the window keeps the system brightness.
		settings(true, 200, AppSettings.POWER_NORMAL);
		c.resume();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(c.get()), 0.001f);
		c.pause();
		c.stop();

		// Low-battery mode: the dim level, dimmer below 20%, back at 20% or more.
		settings(false, 200, AppSettings.POWER_LOW_BATTERY);
		c = Robolectric.buildActivity(ReaderActivity.class).setup();
		assertEquals(SavePower.DEFAULT_LOW_LEVEL / 255f, brightness(c.get()), 0.001f);
		Context app = ApplicationInit.appContext;
		// A battery broadcast at level 15, below 20, switches to the dimmer LOW_POWER_LEVEL and
		// shows a toast; the later broadcast at level 80 switches back.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
		idle();
		assertEquals(SavePower.LOW_POWER_LEVEL / 255f, brightness(c.get()), 0.001f);
		assertEquals(c.get().getString(R.string.set_lowPower), ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		idle();
		assertEquals(SavePower.DEFAULT_LOW_LEVEL / 255f, brightness(c.get()), 0.001f);
		c.pause();
		idle();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(c.get()), 0.001f);
		c.stop();
		// Puts the default settings back, so that later tests do not start in low-battery mode
		// with a fixed level.
		settings(true, AppSettings.DEFAULT_LIGHT_LEVEL, AppSettings.POWER_NORMAL);
	}

	@Test
	public void activityStackKeepsItsBoundAndFindsScreens() {
		// The stack is static and shared, so screens left over from other tests are popped first.
		while (ActivityStack.popActivity() != null) {
		}
		BaseActivity[] screens = new BaseActivity[18];
		for (int i = 0; i < screens.length; i++) {
			screens[i] = Robolectric.buildActivity(BaseActivity.class).setup().get();
		}
		// The next query trims the stack to its 16 newest screens.
		assertSame(screens[17], ActivityStack.getTopActivity());
		assertEquals(16, ActivityStack.getInstance().getSize());
		// Positions count from the top. After the trim the stack holds screens 2 to 17, with
		// screens[17] at position 0, so position 15 is screens[2] and screens[0] is gone.
		assertSame(screens[2], ActivityStack.getActivityAt(15));
		assertNull(ActivityStack.findActivity(a -> a == screens[0]));
		assertSame(screens[5], ActivityStack.findActivity(a -> a == screens[5]));
		// Pushing a screen already there moves it to the top; removing it lowers the size.
		ActivityStack.pushActivity(screens[5]);
		assertSame(screens[5], ActivityStack.getTopActivity());
		assertEquals(16, ActivityStack.getInstance().getSize());
		assertSame(screens[5], ActivityStack.removeActivity(screens[5]));
		assertEquals(15, ActivityStack.getInstance().getSize());
		// With screens[5] removed, screens[17] is the top again.
		assertSame(screens[17], ActivityStack.popActivity());
		while (ActivityStack.popActivity() != null) {
		}
		assertEquals(0, ActivityStack.getInstance().getSize());
	}

	@Test
	public void addBookmarkDialogSavesABookmark() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		String book = "/sdcard/baidubooks/mark-test.txt";
		activity.addBookmark(book, "Chapter three", 0.45f, 3);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText name = findEditText(dialog);
		assertEquals("Chapter three", name.getText().toString());
		// Pressing the positive button saves the mark under the name shown in the field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, marks(book, "Chapter three"));

		// The same place again replaces the mark; an empty name saves nothing.
		activity.addBookmark(book, "Chapter three", 0.45f, 3);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.addBookmark(book, "", 0.5f, 4);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With no label filter, the replaced mark and the refused empty name leave exactly one
		// live mark.
		assertEquals(1, marks(book, null));
		ReadMarkStore store = new ReadMarkStore();
		store.openDatabase();
		// Empties the bookmark table, so other tests that read it start without these marks.
		store.db.execSQL("delete from t_Users");
		store.close();
	}

	/** Live bookmarks of the book (with the given label when not null). */
	private static int marks(String book, String label) {
		ReadMarkStore store = new ReadMarkStore();
		store.openDatabase();
		// The book path goes through FileResolver.resolvePath before the lookup, and deleteFlag =
		// 0 skips deleted rows.
		try (android.database.Cursor c = store.db.rawQuery("select MarkPlace from t_Users where deleteFlag = 0 and AbsoluteFileName = ?",
				new String[] { com.nd.android.pandareaderlib.util.file.FileResolver.resolvePath(book) })) {
			int n = 0;
			while (c.moveToNext()) {
				// The label is compared in Java against the MarkPlace column, so a null label
				// counts every live mark of the book.
				if (label == null || label.equals(c.getString(0))) {
					n++;
				}
			}
			return n;
		} finally {
			store.close();
		}
	}

	/**
	 * A breadth-first search of the dialog's view tree that returns the first EditText, or null if
	 * there is none.
	 */
	private static EditText findEditText(AlertDialog dialog) {
		android.view.View root = dialog.getWindow().getDecorView();
		java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>();
		queue.add(root);
		while (!queue.isEmpty()) {
			android.view.View v = queue.poll();
			if (v instanceof EditText) {
				return (EditText) v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					queue.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}

	@Test
	public void orientationLockIsKeptInAppSettings() {
		AppSettings.refresh();
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Orientation 1 requests landscape and 0 requests portrait; each call also stores the
		// value, which the refresh below reads back.
		activity.setOrientationSaved(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		AppSettings.refresh();
		assertEquals(1, AppSettings.getInstance().getOrientation());
		activity.setOrientationSaved(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		AppSettings.refresh();
		assertEquals(0, AppSettings.getInstance().getOrientation());
	}
}
