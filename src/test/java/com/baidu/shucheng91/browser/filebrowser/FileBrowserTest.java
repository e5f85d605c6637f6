/*
 * Drives FileBrowser through row clicks, long presses, the menu-key popup and its dialogs, then
 * checks the folder on disk and the row names. Other tests open files through FileOpener or a row
 * click and check the intent that starts. Row names come from the FileItem objects in the
 * R.id.list adapter, and positions are mostly found with names().indexOf once the list has
 * changed. Most steps end with idle(), which runs 200 ms of main-looper time, and work that
 * finishes later is polled with short real sleeps. Several helpers are public or package-visible
 * for tests of other screens.
 */
package com.baidu.shucheng91.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.MagazineDispatchActivity;
import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.fenlatra.lite.ui.follow.FollowFragmentTest;
import com.fenlatra.lite.ui.local.LocalActivityTest;
import com.fenlatra.lite.ui.main.MainActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The file browser as a user drives it, and FileOpener's routing of each file type. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	/**
	 * Runs before every test here; clickRow repeats the same registration because it is public and
	 * may run without this setup.
	 */
	@Before
	public void storageHasRoom() {
		// The opener refuses to work on a full card; give the card 400 MB free.
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
	}

	@Test
	public void browsesGoesUpSortsCreatesRenamesAndDeletes() throws Exception {
		// b.txt is written before a.txt, so name order in the list differs from creation order.
		File dir = new File(FileResolver.getLibraryPath(), "t5");
		File sub = new File(dir, "sub");
		sub.mkdirs();
		write(new File(dir, "b.txt"), "x");
		write(new File(dir, "a.txt"), "x");
		write(new File(sub, "inner.txt"), "y");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", dir.getAbsolutePath())).setup().get();
		idle();
		// Row 0 goes up; then files by name, then folders (the default list order).
		assertEquals("[" + browser.getString(R.string.menu_up_level) + ", a.txt, b.txt, sub]",
				names(browser).toString());

		// Position 3 is sub, after the up row and the two files.
		click(browser, 3); // into sub
		assertEquals(sub, browser.currentDir);
		assertTrue(names(browser).contains("inner.txt"));
		click(browser, 0); // up a level
		assertEquals(dir, browser.currentDir);

		// b.txt is read in the reader and left with Back: "By last read" and "By reading progress"
		// put it first (though sorted by progress before), "By name" puts a.txt first again.
		itemClick(openSortDialog(browser), 2);
		itemClick(openSortDialog(browser), 0);
		click(browser, names(browser).indexOf("b.txt"));
		// Robolectric only records the started intent, so the reader is built here from it by
		// hand.
		Intent read = shadowOf(browser).getNextStartedActivity();
		ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, read).setup();
		TextViewerActivityTest.waitFor(() -> TextViewerActivityTest.pageReady(reader.get()));
		reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.get().isFinishing());
		// The reader is paused and stopped, as leaving it would do, before the browser's sort is
		// chosen again.
		reader.pause().stop();
		itemClick(openSortDialog(browser), 1);
		// Index 1 is the first file row, since row 0 stays the up-level entry.
		assertEquals(1, names(browser).indexOf("b.txt"));
		itemClick(openSortDialog(browser), 0);
		assertEquals(1, names(browser).indexOf("a.txt"));
		itemClick(openSortDialog(browser), 2);
		assertEquals(1, names(browser).indexOf("b.txt"));
		// Ends back in name order; later steps look rows up by name either way.
		itemClick(openSortDialog(browser), 0);

		// Long press a.txt: Rename, New folder, Delete, Share.
		longClick(browser, names(browser).indexOf("a.txt"));
		// The new folder appears in the browsed folder, not inside a.txt, as the check on dir
		// below shows.
		itemClick(ShadowAlertDialog.getLatestAlertDialog(), 1); // new folder
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.newfoldername)).setText("made");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(dir, "made").isDirectory());
		assertTrue(names(browser).contains("made"));

		longClick(browser, names(browser).indexOf("a.txt"));
		itemClick(ShadowAlertDialog.getLatestAlertDialog(), 0); // rename
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.newfilename);
		// The rename field shows the name without its extension, and the extension is kept:
		// entering c gives c.txt.
		assertEquals("a", name.getText().toString());
		name.setText("c");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(dir, "c.txt").isFile());
		assertFalse(new File(dir, "a.txt").exists());

		// Delete asks first; cancel keeps the folder, confirm removes it with its content.
		longClick(browser, names(browser).indexOf("sub"));
		itemClick(ShadowAlertDialog.getLatestAlertDialog(), 2); // delete
		// Cancelling is the negative button, and the folder and its file must remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(sub.exists());
		longClick(browser, names(browser).indexOf("sub"));
		itemClick(ShadowAlertDialog.getLatestAlertDialog(), 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete with content finishes after the click returns, so the rows are polled for up
		// to 100 rounds of 20 ms sleep and idle.
		for (int i = 0; i < 100 && names(browser).contains("sub"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(sub.exists());
		assertFalse(names(browser).contains("sub"));
	}

	@Test
	public void moveToLibraryPutsTheBookOnTheShelf() throws Exception {
		// The folder is under the root directory, outside the library path, so the move changes
		// the book's folder.
		File dir = new File(FileResolver.getRootDir(), "t19move");
		write(new File(dir, "mango.txt"), "x");
		File moved = new File(FileResolver.getLibraryPath(), "mango.txt");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", dir.getAbsolutePath())).setup().get();
		idle();
		longClick(browser, names(browser).indexOf("mango.txt"));
		itemClick(ShadowAlertDialog.getLatestAlertDialog(), 0); // Move to library
		// Polls until LocalActivityTest.imported reports the moved file, then requires that it now
		// sits in the library folder.
		for (int i = 0; i < 100 && !LocalActivityTest.imported(moved); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(moved.isFile());
		MainActivity main = FollowFragmentTest.startMain();
		// The main screen is started fresh and must show the moved book as a shelf row.
		FollowFragmentTest.waitFor("on the shelf", () -> FollowFragmentTest.rowOf(main, moved) >= 0);
	}

	@Test
	public void fileOpenerRoutesEachTypeToItsScreen() throws Exception {
		File dir = new File(FileResolver.getLibraryPath(), "route");
		dir.mkdirs();
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", dir.getAbsolutePath())).setup().get();
		// One opener, bound to the browser activity, serves every file, and each open() call takes
		// the intent it started off the browser's queue.
		FileOpener opener = FileOpener.create(browser);

		File zip = new File(dir, "a.zip");
		writeZip(zip, "x.txt", "text");
		assertEquals(zip.getAbsolutePath(),
				open(browser, opener, zip, CompressFileActivity.class).getStringExtra("compressfilepath"));
		File txt = write(new File(dir, "a.txt"), "text");
		assertEquals(txt.getAbsolutePath(),
				open(browser, opener, txt, TextViewerActivity.class).getStringExtra("absolutePath"));
		File umd = write(new File(dir, "a.umd"), "u");
		assertEquals(umd.getAbsolutePath(), open(browser, opener, umd, UMDContents.class).getStringExtra("absolutePath"));
		// The files hold only a few bytes each, so these checks cover the choice of screen, not
		// whether the content can be read.
		File png = write(new File(dir, "a.png"), "p");
		Intent image = open(browser, opener, png, VipImage.class);
		assertEquals("directory", image.getStringExtra("from"));
		// fileList has one entry here; at this point route holds a.zip, a.txt, a.umd and a.png.
		assertEquals(1, image.getStringArrayListExtra("fileList").size());
		File pdf = write(new File(dir, "a.pdf"), "%PDF");
		assertEquals(pdf.getAbsolutePath(), open(browser, opener, pdf, PdfViewActivity.class).getStringExtra("absolutePath"));
		File epub = new File(dir, "a.epub");
		com.baidu.shucheng91.bookread.epub.EpubInfoActivityTest.writeEpub(epub);
		assertEquals(epub.getAbsolutePath(),
				open(browser, opener, epub, TextViewerActivity.class).getStringExtra("absolutePath"));
	}

	@Test
	public void ndbBookOpenedFromItsRowIsRefusedAsNotLicensed() throws Exception {
		File dir = new File(FileResolver.getLibraryPath(), "ndb");
		File ndb = new File(dir, "a.ndb");
		// Arguments alternate entry name and text: an info entry, one page entry and a page list
		// naming it.
		writeZip(ndb, "ndb.info", "format=NDB1\ntype=2\ntitle=Comic\n", "p1.png", "P", "pages.txt", "p1.png\n");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", dir.getAbsolutePath())).setup().get();
		idle();
		click(browser, names(browser).indexOf("a.ndb"));
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(MagazineDispatchActivity.class.getName(), view.getComponent().getClassName());
		// The dispatcher gets the book as the intent's data URI, not as an absolutePath extra.
		assertEquals(ndb.getAbsolutePath(), view.getData().getPath());

		// The dispatcher checks the copy before choosing a reader, and this build passes none.
		MagazineDispatchActivity dispatch = Robolectric.buildActivity(MagazineDispatchActivity.class, view).setup().get();
		assertTrue(dispatch.isFinishing());
		assertNull(shadowOf(dispatch).getNextStartedActivity());
		assertEquals(dispatch.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Every assertion message is the file name, so a routing failure names the type that went
	 * wrong.
	 */
	private static Intent open(FileBrowser browser, FileOpener opener, File file, Class<?> screen) {
		opener.openFile(file);
		idle();
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertNotNull(file.getName(), started);
		assertEquals(file.getName(), screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The file browser on the folder of file, and a click on its row: the screen that starts. */
	public static Intent clickRow(File file) {
		// Registers free space itself because it is public and may run without this class's
		// @Before.
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", file.getParent())).setup().get();
		idle();
		click(browser, names(browser).indexOf(file.getName()));
		return shadowOf(browser).getNextStartedActivity();
	}

	/** The menu key's action menu, then its sort item. */
	private static AlertDialog openSortDialog(FileBrowser browser) {
		// The menu key opens a popup in its own window, so the sort entry is searched for in every
		// window the shadow window manager holds except the activity's decor view.
		browser.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		ArrayList<View> items = new ArrayList<>();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(browser.getWindowManager())).getViews()) {
			if (window != browser.getWindow().getDecorView()) {
				window.findViewsWithText(items, browser.getString(R.string.menu_lib_sort), View.FIND_VIEWS_WITH_TEXT);
			}
		}
		// Clicks the first view carrying the sort label; no match throws
		// IndexOutOfBoundsException.
		items.get(0).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle() {
		// 200 ms of looper time runs the tasks and delayed messages due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static ListView list(FileBrowser browser) {
		return (ListView) browser.findViewById(R.id.list);
	}

	private static List<String> names(FileBrowser browser) {
		List<String> names = new ArrayList<>();
		ListView list = list(browser);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FileItem) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void click(FileBrowser browser, int position) {
		ListView list = list(browser);
		// A null view is passed, and both position and id are the row index.
		list.performItemClick(null, position, position);
		idle();
	}

	private static void longClick(FileBrowser browser, int position) {
		ListView list = list(browser);
		// The listener is called directly rather than through a long-press gesture, with a null
		// view and the row index as id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
	}

	static void itemClick(AlertDialog dialog, int position) {
		// Dialog items live in a ListView inside the dialog's own window, found by findList.
		ListView list = findList(dialog.getWindow().getDecorView());
		list.performItemClick(null, position, position);
		idle();
	}

	/** The activity's list once it has an adapter (waiting up to five seconds of the main looper). */
	public static ListView waitForList(Activity activity) {
		ListView list = null;
		// Each round moves the main looper on 100 ms and searches the whole decor view again,
		// since the adapter may be set later.
		for (int i = 0; i < 50 && list == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list = findList(activity.getWindow().getDecorView());
		}
		assertNotNull(list);
		return list;
	}

	/** The first list with an adapter in the view tree. */
	public static ListView findList(View view) {
		// A ListView without an adapter is not returned, but as a ViewGroup its children are still
		// searched.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		// The search is depth-first with children in index order, so the first match in that order
		// wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// null when no list in the tree has an adapter; waitForList asserts on it.
		return null;
	}

	public static File write(File file, String text) throws Exception {
		// Parent folders are created first, and the text is written as UTF-8, replacing any
		// earlier content.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	public static void writeZip(File file, String... nameAndText) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Arguments are read as name, text pairs; an odd count ends in
			// ArrayIndexOutOfBoundsException after the last entry has been begun.
			for (int i = 0; i < nameAndText.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameAndText[i]));
				out.write(nameAndText[i + 1].getBytes("UTF-8"));
				// Each entry is closed before the next, and try-with-resources then closes the
				// stream, which finishes the zip.
				out.closeEntry();
			}
		}
	}
}
