/*
 * Drives the comic reader's settings round trip. ComicActivity's effect button starts
 * EffectActivity for a result. Each row there opens a choice dialog that pick() answers, and the
 * done button stores the choices in MagazineSettings. Done returns result code 1 when a choice
 * differs from what was stored, and -1 when nothing changed. The first test feeds that result back
 * to the reader and checks it requests landscape; the second checks that an unchanged pick reports
 * no change, while a real change survives a later same-value pick.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The comic reader's settings screen (EffectActivity): a choice is kept and the reader applies it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEffectSettingsTest {

	@Test
	public void comicAppliesOrientationChosenInSettings() throws Exception {
		File comic = ComicActivityTest.writeCbz(new File(FileResolver.getLibraryPath(), "set.cbz"), 1);
		ComicActivity reader = Robolectric.buildActivity(ComicActivity.class,
				new Intent().setData(Uri.fromFile(comic))).setup().get();
		// Lets the reader finish setup on the main looper before its button is searched for.
		TextViewerActivityTest.idle(500);
		// button() returns null when no Button carries this label, so a missing label fails here
		// with a NullPointerException.
		button(reader.getWindow().getDecorView(), reader.getString(R.string.ndb_effect_title)).performClick();
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(EffectActivity.class.getName(), started.intent.getComponent().getClassName());

		EffectActivity settings = Robolectric.buildActivity(EffectActivity.class, started.intent).setup().get();
		pick(settings, R.id.effect_second_row, 2); // landscape
		assertEquals(settings.getResources().getStringArray(R.array.ndb_orientation_names)[2],
				((TextView) settings.findViewById(R.id.effect_second_value)).getText().toString());
		settings.findViewById(R.id.effect_done).performClick();
		assertEquals(1, shadowOf(settings).getResultCode());
		// A fresh MagazineSettings reads the stored orientation, showing the choice was saved and
		// not only displayed; 2 is the same index picked in the dialog.
		assertEquals(2, new MagazineSettings(settings).getOrientation());

		// The settings screen's result code is passed on unchanged with a null data intent, so the
		// landscape request below can only come from the result code and the stored setting.
		shadowOf(reader).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	@Test
	public void changedChoiceIsReportedEvenAfterRepickingAnother() throws Exception {
		EffectActivity settings = Robolectric.buildActivity(EffectActivity.class).setup().get();
		// Picking the current effect changes nothing; the reader need not reload.
		int effect = new MagazineSettings(settings).getFirstOption();
		pick(settings, R.id.effect_first_row, effect);
		settings.findViewById(R.id.effect_done).performClick();
		assertEquals(-1, shadowOf(settings).getResultCode());

		// A new effect, then the current orientation picked again: a choice did change.
		settings = Robolectric.buildActivity(EffectActivity.class).setup().get();
		// (effect + 1) % 3 picks a different index among three, wrapping around: a stored 2 gives
		// 0, a stored 0 gives 1.
		pick(settings, R.id.effect_first_row, (effect + 1) % 3);
		// Re-picking the stored orientation must not clear the change already recorded by the
		// effect pick.
		pick(settings, R.id.effect_second_row, new MagazineSettings(settings).getOrientation());
		settings.findViewById(R.id.effect_done).performClick();
		assertEquals(1, shadowOf(settings).getResultCode());
		assertEquals((effect + 1) % 3, new MagazineSettings(settings).getFirstOption());
	}

	/** Taps a settings row and picks an entry of the choice dialog it opens. */
	public static void pick(EffectActivity settings, int row, int choice) {
		settings.findViewById(row).performClick();
		// Idling lets the clicked row open its dialog before the latest dialog is fetched.
		TextViewerActivityTest.idle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		android.widget.ListView list = FileBrowserTest.findList(dialog.getWindow().getDecorView());
		// Position and id are both the choice index; the list accepts a null view for the click.
		list.performItemClick(null, choice, choice);
		TextViewerActivityTest.idle(100);
	}

	private static Button button(View v, String text) {
		// contentEquals compares the button's CharSequence label with the text without converting
		// it to a String first.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		// Null when no Button in this subtree matches.
		return null;
	}
}
