/*
 * Writes three PNGs and one text file into a folder, then opens the middle picture in ViewImage
 * and walks the folder with the next and previous buttons. The title bar reads "position/count"
 * followed by two spaces and the name, and the test also checks the toast at the first picture. It
 * then zooms in, turns once, finishes, and reads the zoom and turn back from the result intent.
 * title, press and find are public helpers shared with other tests. They locate views by walking
 * the decor view tree instead of by id, and each one idles the main looper so that posted updates
 * land before text is read.
 */
package com.baidu.shucheng91.bookread.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.ComicActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A picture opened from a folder: the next and previous pictures of that folder, zoom and turn. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

	@Test
	public void opensPictureAndMovesThroughItsFolder() throws Exception {
		File dir = new File(FileResolver.getLibraryPath(), "pics");
		dir.mkdirs();
		for (String name : new String[] {"1.png", "2.png", "3.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				// Each picture's bytes come from ComicActivityTest.png, given the file name's
				// leading digit.
				out.write(ComicActivityTest.png(name.charAt(0)));
			}
		}
		// An empty non-picture file in the same folder. The counts of 3 below show that it is left
		// out of the picture list.
		new FileOutputStream(new File(dir, "readme.txt")).close();
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class,
				new Intent().putExtra("filepath", new File(dir, "2.png").getAbsolutePath())).setup().get();
		assertEquals("2/3  2.png", title(viewer));
		press(viewer, R.string.picture_next);
		assertEquals("3/3  3.png", title(viewer));
		press(viewer, R.string.picture_previous);
		press(viewer, R.string.picture_previous);
		assertEquals("1/3  1.png", title(viewer));
		// A further previous at the first picture gives the picture_first toast.
		press(viewer, R.string.picture_previous);
		assertEquals(viewer.getString(R.string.picture_first), ShadowToast.getTextOfLatestToast());
		// Zoom in with the zoom controls, turn right in the rotate dialog.
		for (int i = 0; i < 100 && viewer.pageViews[1].getBitmap() == null; i++) {
			// The bitmap is decoded away from the main thread, so this polls up to 100 times at 20
			// ms (about 2 s), idling between polls, before zooming.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		viewer.zoomControls.getChildAt(1).performClick(); // zoomIn (zoomOut is child 0)
		assertEquals(1, viewer.pageViews[1].getZoomLevel());
		press(viewer, R.string.picture_rotate);
		android.app.AlertDialog rotate = ShadowAlertDialog.getLatestAlertDialog();
		// List position 1 is the second rotate choice, which is expected to turn the picture one
		// step.
		rotate.getListView().performItemClick(null, 1, 1);
		assertEquals(1, viewer.pageViews[1].getRotationSteps());
		// Leaving hands the position, zoom and turn back to the caller.
		viewer.finish();
		Intent result = shadowOf(viewer).getResultIntent();
		// The position is zero-based, so picture 1 of 3 comes back as 0. The extra keys must match
		// the activity's spelling exactly, including rotateSetp.
		assertEquals(0, result.getIntExtra("filePosition", -1));
		assertEquals(-1, result.getIntExtra("scaleStep", 0));
		assertEquals(1, result.getIntExtra("rotateSetp", 0));
	}

	/** The title bar's text: position/count and the picture's name. */
	public static String title(Activity viewer) {
		// 100 ms of looper time lets pending title updates run before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// With a null label, find returns the first non-button TextView in depth-first order,
		// taken to be the title. If there is none, the cast gives null and getText throws
		// NullPointerException.
		TextView title = (TextView) find(viewer.getWindow().getDecorView(), null);
		return title.getText().toString();
	}

	public static void press(Activity viewer, int label) {
		((Button) find(viewer.getWindow().getDecorView(), viewer.getString(label))).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A button with the label, or (label null) the first plain text view. */
	private static View find(View view, String label) {
		// Buttons are TextViews too, so the null-label branch excludes them. Otherwise the
		// button's text must equal the label exactly.
		if (label == null ? view instanceof TextView && !(view instanceof Button)
				: view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view;
		}
		// The search is depth-first with children in index order, and the first match wins. It
		// returns null when the subtree has no match.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
