/*
 * Drives the main screen's shelf tab under Robolectric, using real files under the app's root
 * folder and the shared book database. Each test imports books with BookImporter, starts
 * MainActivity through startMain, then polls the shelf list with waitFor until its adapter shows
 * the change. rowOf, bookAt and rowView find a book's row by its absolute path. bookMenu and
 * uploadMenu drive the long-press and upload dialogs, and onShelfDb reads the database directly,
 * apart from the list.
 */
package com.fenlatra.lite.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.miniserver.JNIInterface;
import com.baidu.shucheng91.bookread.epub.EpubInfoActivityTest;
import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.c.store.BookInfoDb;
import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.LastBookItem;
import com.fenlatra.lite.ui.local.LocalActivity;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.wifi.WifiFragment;
import com.fenlatra.lite.util.FormatUtil;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The shelf tab of the main screen: it lists the book database's books and its book
 * menu sticks, removes and deletes; the upload menu opens local import or Wi-Fi transfer, and a
 * file uploaded by Wi-Fi joins the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

	/**
	 * Polls the condition up to 150 times. Each round sleeps 20 ms of real time so background
	 * threads can progress, then advances the main looper's clock by 100 ms so posted work and
	 * frames run. The wait therefore spans at most about 3 s of wall time and 15 s of looper time
	 * before the assertion fails with the given message.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The condition is evaluated once more here, so one that turns true and then false again
		// still fails.
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Pauses the choreographer with a 16 ms frame delay, so frames are drawn only as the looper
	 * clock moves. It builds MainActivity through its full lifecycle and waits until the fragment
	 * tagged follow has a view. The extra 5 s of looper time lets the shelf's first load and
	 * layout settle before callers inspect rows.
	 */
	public static MainActivity startMain() throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("shelf shown", () -> follow(activity) != null && follow(activity).getView() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return activity;
	}

	/**
	 * Looks the shelf fragment up by its tag. It returns null until the main screen has added it,
	 * and the cast fails if a fragment of another type holds that tag.
	 */
	private static FollowFragment follow(MainActivity activity) {
		return (FollowFragment) activity.getSupportFragmentManager().findFragmentByTag("follow");
	}

	/**
	 * The list is nested, listView inside listStrip inside the shelf fragment's view. This throws
	 * while that view is not yet created, so it is only called after startMain.
	 */
	private static AdapterView<?> list(MainActivity activity) {
		return (AdapterView<?>) follow(activity).getView().findViewById(R.id.listStrip).findViewById(R.id.listView);
	}

	/** Position of the shelf row of the book file, or -1. */
	public static int rowOf(MainActivity activity, File file) {
		ListAdapter adapter = (ListAdapter) list(activity).getAdapter();
		// A null adapter, meaning the list is not yet bound, ends the loop at once and gives -1
		// instead of an exception.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not a BookListItem wrapping a BookItem are skipped. Matching is by
			// absolute path, so the file passed must be the same path that was imported.
			if (item instanceof BookListItem && ((BookListItem) item).getItem() instanceof BookItem
					&& file.getAbsolutePath().equals(((BookItem) ((BookListItem) item).getItem()).getPath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unwraps the adapter's BookListItem at the row. The row must come from a successful rowOf,
	 * since -1 or a non-book row would throw.
	 */
	private static BookItem bookAt(MainActivity activity, int row) {
		return (BookItem) ((BookListItem) list(activity).getAdapter().getItem(row)).getItem();
	}

	/**
	 * Creates the folder as needed and writes a short UTF-8 text that starts with a chapter line.
	 * Any file already there is overwritten.
	 */
	private static File writeBook(String dir, String name) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write("Chapter 1\nOnce upon a time.\n".getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Long-presses the book's row and clicks an option of the book menu. */
	private static void bookMenu(MainActivity activity, File book, int option) {
		AdapterView<?> list = list(activity);
		int row = rowOf(activity, book);
		// Calls the long-click listener directly with a null view, passing row as both position
		// and id. row is -1 if the book is not listed, so callers wait for the row first.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		// Idling runs the posted work that shows the book menu, which is then taken as the newest
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// The option is found by id inside the menu's view. The idle that follows lets the click's
		// handling, and any confirm dialog it opens, run.
		menu.findViewById(option).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the shared database around one full scan of its rows. The close is in finally, so it
	 * also runs on the early return or an exception. Returns true when some row's path equals the
	 * file's absolute path.
	 */
	private static boolean onShelfDb(File file) {
		BookInfoDb db = BookInfoDb.getInstance();
		db.open();
		try {
			for (com.fenlatra.lite.storage.BookRow b : db.getAllList()) {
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
	public void shelfListsBooksAndBookMenuSticksRemovesDeletes() throws Exception {
		// The book sits in a folder of its own under the app root, and that folder is deleted at
		// the end once the file is gone.
		String dir = FileResolver.getRootDir() + "/shelf-t2";
		File book = writeBook(dir, "Shelf Book.txt");
		ArrayList<File> files = new ArrayList<>();
		files.add(book);
		// The import happens before the activity starts, so the shelf's first load already
		// includes the book.
		BookImporter.importBooks(files);

		MainActivity activity = startMain();
		waitFor("book listed", () -> rowOf(activity, book) >= 0);
		// A freshly imported book is not stuck, so its stick time is 0.
		assertEquals(0L, bookAt(activity, rowOf(activity, book)).getStickTime());
		// The laid-out row shows the title beside a sized cover.
		View rowView = rowView(activity, book);
		TextView title = (TextView) rowView.findViewById(R.id.bookTitle);
		assertEquals("Shelf Book", title.getText().toString());
		assertTrue("title width " + title.getWidth(), title.getWidth() > 0);
		View cover = rowView.findViewById(R.id.bookCover);
		assertTrue("cover " + cover.getWidth() + "x" + cover.getHeight(), cover.getWidth() > 1 && cover.getHeight() > 1);

		// Stick is a toggle: the first click sets a positive stick time and the second returns it
		// to 0. Each state is awaited because the list only shows it after a reload.
		bookMenu(activity, book, R.id.opt_stick);
		waitFor("book stuck", () -> rowOf(activity, book) >= 0 && bookAt(activity, rowOf(activity, book)).getStickTime() > 0L);
		bookMenu(activity, book, R.id.opt_stick);
		waitFor("stick cancelled", () -> rowOf(activity, book) >= 0 && bookAt(activity, rowOf(activity, book)).getStickTime() == 0L);

		// "Remove" takes it off the shelf and keeps the file.
		bookMenu(activity, book, R.id.opt_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button of the confirm dialog removes the book and keeps the file. The
		// positive button used further down deletes the file as well.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor("book removed", () -> rowOf(activity, book) < 0);
		assertFalse(onShelfDb(book));
		assertTrue(book.isFile());

		// "Delete" deletes the file as well.
		BookImporter.importBooks(files);
		// The same file is imported again, and the book-changed broadcast is limited to the app's
		// own package so only its receiver sees it and the shelf lists the book again.
		activity.sendBroadcast(new Intent("com.fenlatra.lite.BOOK_CHANGED").setPackage(activity.getPackageName()));
		waitFor("book back", () -> rowOf(activity, book) >= 0);
		bookMenu(activity, book, R.id.opt_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("book deleted", () -> rowOf(activity, book) < 0);
		assertFalse(onShelfDb(book));
		assertFalse(book.exists());
		// This succeeds only if the folder is empty, which it is once the book file has been
		// deleted.
		new File(dir).delete();
	}

	/** The row view of the book, laid out. */
	private static View rowView(MainActivity activity, File book) {
		// Gives the looper one second so the list lays out its children. The adapter position is
		// then turned into a child index by subtracting the first visible position, so the result
		// is null when the row is off screen.
		AdapterView<?> shelf = list(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shelf.getChildAt(rowOf(activity, book) - shelf.getFirstVisiblePosition());
	}

	/**
	 * Two books are imported so the test can show that only the one actually read becomes the
	 * last-read row.
	 */
	@Test
	public void readingABookFromItsRowShowsItsProgressAndLastReadRowAfterBack() throws Exception {
		File read = TextViewerActivityTest.writeBook("Read On.txt", "UTF-8");
		File other = TextViewerActivityTest.writeBook("Not Read.txt", "UTF-8");
		BookImporter.importBooks(new ArrayList<>(Arrays.asList(read, other)));
		MainActivity activity = startMain();
		waitFor("books listed", () -> rowOf(activity, read) >= 0 && rowOf(activity, other) >= 0);
		// Before any reading, the category line shows 0.0% progress.
		assertEquals("Read 0.0%", bookAt(activity, rowOf(activity, read)).getCategory());
		// Registers ample block counts for the storage root; the three numbers are total, free and
		// available blocks.
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000); // room to read
		// Clicking the row only records the reader's start intent on the shadow activity. The
		// reader is then built from that intent by hand.
		list(activity).performItemClick(null, rowOf(activity, read), rowOf(activity, read));
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		TextViewerActivityTest.waitFor(() -> TextViewerActivityTest.pageReady(reader.get()));
		assertTrue(TextViewerActivityTest.pageReady(reader.get()));
		// Two volume-down presses are sent, each followed by a second of looper time, so that the
		// saved progress moves past 0.
		for (int i = 0; i < 2; i++) {
			reader.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			TextViewerActivityTest.idle(1000);
		}
		// Back, then pause and stop, end the reader's session before the shelf is checked again.
		reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.pause().stop();
		// The read book must come back as a LastBookItem with a changed category, while the other
		// book stays a plain row.
		waitFor("progress and last-read row", () -> rowOf(activity, read) >= 0
				&& bookAt(activity, rowOf(activity, read)) instanceof LastBookItem);
		assertNotEquals("Read 0.0%", bookAt(activity, rowOf(activity, read)).getCategory());
		assertFalse(bookAt(activity, rowOf(activity, other)) instanceof LastBookItem);
	}

	@Test
	public void epubRowShowsTheEpubIconAndTheFileSize() throws Exception {
		// The folder is created first because writeEpub writes straight into the file.
		File epub = new File(FileResolver.getRootDir() + "/shelf-epub", "Shelf Epub.epub");
		epub.getParentFile().mkdirs();
		EpubInfoActivityTest.writeEpub(epub);
		BookImporter.importBooks(new ArrayList<>(Arrays.asList(epub)));
		MainActivity activity = startMain();
		waitFor("epub listed", () -> rowOf(activity, epub) >= 0);
		View row = rowView(activity, epub);
		ImageView icon = (ImageView) row.findViewById(R.id.bookTypeIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Checks that the type icon's drawable was made from the epub resource, and that the info
		// line shows the file size formatted by FormatUtil.
		assertEquals(R.drawable.lite_book_type_epub, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(FormatUtil.formatSize(epub.length()), ((TextView) row.findViewById(R.id.bookInfo)).getText().toString());
	}

	/**
	 * Clicks the shelf's more button and gives 500 ms for the upload dialog fragment to appear. It
	 * checks that the dialog has exactly two tabs, clicks the one at index (0 opens local import,
	 * 1 Wi-Fi transfer in these tests), and gives another 500 ms for the result.
	 */
	private static void uploadMenu(MainActivity activity, int index) {
		follow(activity).getView().findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upload");
		assertNotNull(menu);
		ViewGroup tabs = (ViewGroup) menu.getView().findViewById(R.id.tabBarStrip);
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void uploadMenuOpensLocalImportAndWifiTransferTakesAnUploadedBook() throws Exception {
		MainActivity activity = startMain();
		uploadMenu(activity, 0);
		// The local tab starts LocalActivity. The intent is only recorded on the shadow activity,
		// not run.
		Intent local = shadowOf(activity).getNextStartedActivity();
		assertNotNull(local);
		assertEquals(LocalActivity.class.getName(), local.getComponent().getClassName());

		// Wi-Fi transfer (storage mounted, Wi-Fi on) shows the address of the upload server.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The shadowed Wi-Fi manager reports a connection with the loopback address, so the shown
		// URL points at the upload server inside this JVM, which the test then calls.
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getApplicationContext()
				.getSystemService(android.content.Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		uploadMenu(activity, 1);
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("wifi");
		assertTrue(f instanceof WifiFragment);
		// The system reports the Wi-Fi connection (a sticky broadcast on a device).
		activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		// The listening port is positive once the upload server runs, and the tip layout turning
		// visible means the address has been filled in.
		waitFor("address shown", () -> JNIInterface.getListeningPort() > 0
				&& f.getView().findViewById(R.id.wifi_on_tip_layout).getVisibility() == View.VISIBLE);
		String url = ((TextView) f.getView().findViewById(R.id.url)).getText().toString();
		assertEquals("http://127.0.0.1:" + JNIInterface.getListeningPort(), url);

		// A browser posts a book; closing the dialog puts it on the shelf.
		File uploaded = new File(FileResolver.getRootDir(), "Uploaded T2.txt");
		// Deleted first, so the isFile check below proves that this upload wrote the file.
		uploaded.delete();
		// The multipart body is built by hand: one part named file carrying the book's name and
		// text, ended by the boundary followed by two dashes, with CRLF line ends between the
		// parts.
		String boundary = "----t2boundary";
		HttpURLConnection c = (HttpURLConnection) new URL(url + "/upload").openConnection();
		c.setDoOutput(true);
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ uploaded.getName() + "\"\r\nContent-Type: text/plain\r\n\r\nChapter 1\nUploaded.\n\r\n--"
					+ boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request. The body is then read to the end so the exchange is
		// complete before the file is checked.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			while (in.read() >= 0) {
			}
		}
		assertTrue(uploaded.isFile());
		// button2 closes the transfer dialog, and the shelf is then awaited for the uploaded
		// file's row.
		f.getView().findViewById(R.id.button2).performClick();
		waitFor("uploaded book on shelf", () -> rowOf(activity, uploaded) >= 0);
		// Stops the upload server and removes the book's database row and file, so later tests
		// start without them.
		JNIInterface.httpStop(true);
		BookInfoDb db = BookInfoDb.getInstance();
		db.open();
		db.remove(uploaded.getAbsolutePath());
		db.close();
		uploaded.delete();
	}
}
