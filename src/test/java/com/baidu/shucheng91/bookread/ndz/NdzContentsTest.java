/*
 * Exercises NDZ books, zips of chapters, from the file browser through to the reader. open() lets
 * FileOpener route the file, checks that NDZContents was started, and builds that screen. A list
 * click then starts TextViewerActivity with an "ndzpath" extra for a text chapter, or VipImage for
 * a picture. The second test reads past the first chapter via the end bar and checks the browser
 * later reopens the book at the chapter reached. The third checks that a zip without chapters and
 * a non-zip close with different toasts. setUp pauses frames and registers storage figures before
 * each test.
 */
package com.baidu.shucheng91.bookread.ndz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.NdbTextBookTest;
import com.baidu.shucheng91.bookread.umd.UMDContentsTest;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.filebrowser.FileBrowser;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An NDZ book (a zip of chapters) opened from the file browser: its contents, and a chapter read. */
@RunWith(RobolectricTestRunner.class)
public class NdzContentsTest {

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
	}

	@Test
	public void listsChaptersAndReadsThePickedOne() throws Exception {
		File ndz = new File(FileResolver.getLibraryPath(), "stories.ndz");
		// Entries are written with the second chapter first and in different folders, so the list
		// order checked below must come from the entry names; notes.dat is an entry that must not
		// be listed.
		FileBrowserTest.writeZip(ndz, "b/02 Second.txt", "The second story starts here.\n",
				"a/01 First.txt", "The first story starts here.\n", "pic.gif", "GIF89a", "notes.dat", "x");
		NDZContents contents = open(ndz);
		ListView list = FileBrowserTest.findList(contents.getWindow().getDecorView());
		// Chapters in entry-name order, shown without folder and extension; other entries left out.
		assertEquals(3, list.getAdapter().getCount());
		// The count of three includes pic.gif, which sits at index 2 after the two text chapters.
		assertEquals("01 First", list.getAdapter().getItem(0));
		assertEquals("02 Second", list.getAdapter().getItem(1));

		// Position 1 is "02 Second", so the reader must open that chapter's text.
		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(contents).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(ndz.getAbsolutePath(), reader.getStringExtra("ndzpath"));
		// The started intent is handed to TextViewerActivityTest.open, and the first page must
		// begin with the picked chapter's text.
		assertTrue(NdbTextBookTest.page(TextViewerActivityTest.open(reader)).startsWith("The second story"));

		// A picture chapter goes to the picture viewer.
		list.performItemClick(null, 2, 2);
		Intent picture = shadowOf(contents).getNextStartedActivity();
		assertEquals(VipImage.class.getName(), picture.getComponent().getClassName());
		// The picture arrives as a path to an existing file, so the entry has been extracted from
		// the zip before VipImage starts.
		assertTrue(new File(picture.getStringExtra("absolutePath")).isFile());
	}

	@Test
	public void turnsToTheNextChapterAndReopensThere() throws Exception {
		File ndz = new File(FileResolver.getLibraryPath(), "serial.ndz");
		FileBrowserTest.writeZip(ndz, "a/01 First.txt", "The first story.\n", "b/02 Second.txt", "The second story.\n");
		NDZContents contents = open(ndz);
		FileBrowserTest.findList(contents.getWindow().getDecorView()).performItemClick(null, 0, 0);
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(contents).getNextStartedActivity());
		assertTrue(NdbTextBookTest.page(reader).startsWith("The first story"));
		// Past the chapter's end the end bar names the next chapter, and its button opens it.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// One volume-down press plus 2 s of idling carries the reader past the end of this
		// one-line chapter, so the end bar appears.
		TextViewerActivityTest.idle(2000);
		// The end bar names the next entry without its folder but with its extension, unlike the
		// contents list.
		assertEquals("02 Second.txt", ((TextView) reader.findViewById(R.id.jumpgoal_end)).getText().toString());
		reader.findViewById(R.id.jumpi_end).performClick();
		TextViewerActivityTest.idle(300);
		UMDContentsTest.leave(shadowOf(reader).getNextStartedActivity(), "The second story");

		// The file browser finds the book's history and opens the reader at that chapter.
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", ndz.getParent())).setup().get();
		// Reopening the same book now starts the reader directly at the second chapter rather than
		// the contents screen, which relies on the history left by the reading above.
		FileOpener.create(browser).openFile(ndz);
		TextViewerActivityTest.idle(200);
		reader = TextViewerActivityTest.open(shadowOf(browser).getNextStartedActivity());
		assertTrue(NdbTextBookTest.page(reader).startsWith("The second story"));
	}

	@Test
	public void emptyOrBrokenBookClosesWithMessage() throws Exception {
		File empty = new File(FileResolver.getLibraryPath(), "empty.ndz");
		FileBrowserTest.writeZip(empty, "readme.dat", "no chapters");
		NDZContents contents = Robolectric.buildActivity(NDZContents.class,
				new Intent().putExtra("absolutePath", empty.getAbsolutePath())).setup().get();
		// Finishing is checked at once, and the toast only after idling, since the message may be
		// posted to the main looper.
		assertTrue(contents.isFinishing());
		TextViewerActivityTest.idle(100);
		assertEquals(contents.getString(R.string.no_contents), ShadowToast.getTextOfLatestToast());

		File broken = FileBrowserTest.write(new File(FileResolver.getLibraryPath(), "broken.ndz"), "not a zip");
		contents = Robolectric.buildActivity(NDZContents.class,
				new Intent().putExtra("absolutePath", broken.getAbsolutePath())).setup().get();
		assertTrue(contents.isFinishing());
		TextViewerActivityTest.idle(100);
		// A non-zip gets the format-error message, distinct from the no-contents message given for
		// a zip without chapters.
		assertEquals(contents.getString(R.string.fileFormatError), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the book as the file browser does and builds the contents screen it starts. */
	private static NDZContents open(File ndz) {
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", ndz.getParent())).setup().get();
		FileOpener.create(browser).openFile(ndz);
		// Idling lets work that FileOpener posted to the main looper run before the started intent
		// is read.
		TextViewerActivityTest.idle(200);
		Intent started = shadowOf(browser).getNextStartedActivity();
		// Fails here if the browser routed the .ndz anywhere but the contents screen.
		assertEquals(NDZContents.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NDZContents.class, started).setup().get();
	}
}
