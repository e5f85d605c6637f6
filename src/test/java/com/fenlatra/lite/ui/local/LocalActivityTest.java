/*
 * Runs LocalActivity against a folder under the storage root that holds two text files, with
 * storage permissions granted, and walks its three pages in one test. The phone page is driven
 * through its list's click listener and its bar buttons, and the import is checked in the book
 * database with imported. The smart and search pages are then polled through their adapters with
 * rowOf. page finds each page among the activity's fragments by class, and returns null until that
 * page is added.
 */
package com.fenlatra.lite.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.storage.BookRow;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Local import: the phone page browses folders and imports the checked books, the smart
 * page scans the storage for books, the search page finds books by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

	/**
	 * Same polling as the shelf tests: up to 150 rounds of a 20 ms sleep and 100 ms of looper
	 * time, then a final assertion carrying the message.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Row of the adapter whose file is the given one, or -1. */
	private static int rowOf(LocalListAdapter adapter, File file) {
		// Items are matched by File.equals on their content, which compares paths. Rows without an
		// item are skipped, and a null adapter gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			LocalItem item = adapter.getItemAt(i).getItem();
			if (item != null && file.equals(item.getContent())) {
				return i;
			}
		}
		return -1;
	}

	private static <T extends Fragment> T page(LocalActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Whether the importer recorded the file in the book database that the shelf reads. */
	public static boolean imported(File file) {
		BookInfoDb db = BookInfoDb.getInstance();
		db.open();
		try {
			for (BookRow b : db.getAllList()) {
				if (file.getAbsolutePath().equals(b.getPath())) {
					return true;
				}
			}
			return false;
		} finally {
			db.close();
		}
	}

	@Test
	public void browsesScansImportsAndFindsByName() throws Exception {
		File folder = new File(FileResolver.getStorageRoot(), "t2-local");
		File book = new File(folder, "Local Book T2.txt");
		File other = new File(folder, "Other T2.txt");
		folder.mkdirs();
		for (File f : new File[] { book, other }) {
			try (OutputStream out = new FileOutputStream(f)) {
				out.write("Chapter 1\nA local book.\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		// Both storage permissions are granted before the activity is built, so its first check
		// already sees them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Paused choreographer with 16 ms frames, so frames advance only with the looper clock
		// that waitFor moves.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();

		// Phone page: open the folder, check the book, import it.
		waitFor("phone page", () -> page(activity, PhoneFragment.class) != null
				&& rowOf(page(activity, PhoneFragment.class).adapter, folder) >= 0);
		PhoneFragment phone = page(activity, PhoneFragment.class);
		ListView phoneList = (ListView) phone.getView().findViewById(R.id.list);
		// Opening the folder is a plain item click on its row, with the listener called directly
		// and a null view.
		int row = rowOf(phone.adapter, folder);
		phoneList.getOnItemClickListener().onItemClick(phoneList, null, row, row);
		waitFor("folder opened", () -> rowOf(phone.adapter, book) >= 0);
		// The bar's button checks all, then none; its count says how many books are checked.
		TextView checkButton = (TextView) phone.getView().findViewById(R.id.page_bar).findViewById(R.id.page_button);
		TextView importButton = (TextView) phone.getView().findViewById(R.id.page_bar).findViewById(R.id.action_text);
		assertEquals("Check all", checkButton.getText().toString());
		checkButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Check all counts both text files in the folder, so the import label reads 2 and the
		// button switches to Check none.
		assertEquals("Import checked (2)", importButton.getText().toString());
		assertEquals("Check none", checkButton.getText().toString());
		checkButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Import checked (0)", importButton.getText().toString());
		// Clicking a book row checks that one book, bringing the count to 1 and enabling import.
		row = rowOf(phone.adapter, book);
		phoneList.getOnItemClickListener().onItemClick(phoneList, null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Import checked (1)", importButton.getText().toString());
		assertTrue("import button enabled", importButton.isEnabled());
		importButton.performClick();
		waitFor("book imported", () -> imported(book));
		// Result code 1 is awaited on the shadow activity, which only sets it after the import has
		// run.
		waitFor("shelf told to reload", () -> shadowOf(activity).getResultCode() == 1);
		assertFalse("unchecked book not imported", imported(other));

		// Smart page: the storage scan lists the book.
		waitFor("smart scan", () -> page(activity, SmartFragment.class) != null
				&& rowOf(page(activity, SmartFragment.class).adapter, book) >= 0);

		// Search page: finds the book by part of its name.
		activity.findViewById(R.id.search_layout).performClick();
		waitFor("search page", () -> page(activity, SearchFragment.class) != null
				&& page(activity, SearchFragment.class).getView() != null);
		SearchFragment search = page(activity, SearchFragment.class);
		((EditText) search.getView().findViewById(R.id.search_input)).setText("book t2");
		// The query is lower case and only part of the name, so a match shows the search ignores
		// case and matches within the name.
		waitFor("found by name", () -> rowOf(search.adapter, book) >= 0);

		// Removes the imported row and both files. The folder delete succeeds only because both
		// files are gone.
		BookInfoDb db = BookInfoDb.getInstance();
		db.open();
		db.remove(book.getAbsolutePath());
		db.close();
		book.delete();
		other.delete();
		folder.delete();
	}
}
