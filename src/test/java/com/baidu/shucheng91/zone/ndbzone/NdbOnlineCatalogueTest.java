/*
 * Exercises NdbType1OnlineActivity, the chapter list of an online NDB text book, against a
 * StubServer. book builds the extras the reader hands over: a serialized MagazineInfo, the
 * original readbook link and a chapter index. openList calls openChapter on a plain caller
 * activity, checks the request code and action extra it started with, and then builds the list
 * activity from that intent. The chapter list loads in the background, so the tests wait on the
 * adapter. They then check what the list passes on to TextViewerActivity, and the toasts shown
 * when no chapter can be opened.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The chapter list of an online NDB text book (NdbType1OnlineActivity) over the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NdbOnlineCatalogueTest {
	private StubServer server;
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		server.start(0);
		// The chapter cache needs free space on external storage, which Robolectric otherwise
		// reports as none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}


	/**
	 * The id goes both into the MagazineInfo and into the resId of the readbook link, so the
	 * server looks up the same book.
	 */
	private Bundle book(String id, int chapter) {
		MagazineInfo info = new MagazineInfo();
		info.setId(id);
		info.setName("River of Glass");
		Bundle extras = new Bundle();
		extras.putSerializable("magazine", info);
		extras.putString("key_primeval_url", "ndaction:readbook(" + server.getBaseUrl()
				+ "Service/GetResourceData.aspx?qt=1005&resType=1&resId=" + id + ")");
		extras.putInt("chapterIndex", chapter);
		return extras;
	}

	/** openChapter as the reader calls it: the list screen, started for result 9990. */
	private NdbType1OnlineActivity openList(Bundle extras) {
		NdbType1OnlineActivity.openChapter(caller, extras);
		// Robolectric records the start instead of launching it, so the list screen is built by
		// hand below from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(9990, started.requestCode);
		assertEquals(1, started.intent.getIntExtra("action", -1));
		// Draining the plain queue as well keeps the later assertNull on the caller from seeing
		// this start.
		shadowOf(caller).getNextStartedActivity(); // the same start, in the plain list
		return Robolectric.buildActivity(NdbType1OnlineActivity.class, started.intent).setup().get();
	}

	@Test
	public void listsTheServersChaptersAndOpensTheChosenOneInTheReader() throws Exception {
		NdbType1OnlineActivity screen = openList(book("1002", 1));
		// A one-element array lets the wait's lambda store the list it found, because a lambda can
		// only capture effectively final locals.
		ListView[] list = new ListView[1];
		// Waits for both the list view and its first rows, since the adapter fills only after the
		// catalogue download.
		waitFor(() -> (list[0] = FileBrowserTest.findList(screen.getWindow().getDecorView())) != null
				&& list[0].getAdapter().getCount() > 0);
		assertEquals(3, list[0].getAdapter().getCount());
		assertEquals("Chapter 3 The Thaw", list[0].getAdapter().getItem(2));

		// Position 2 is the third of three chapters, so the reader must get isLast true and
		// chapter 2 as previous_chapter.
		list[0].performItemClick(null, 2, 2);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertNotNull("reader not started", reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertTrue(reader.getBooleanExtra("ndb1_online", false));
		assertEquals(2, reader.getIntExtra("chapterIndex", -1));
		assertEquals("Chapter 3 The Thaw", reader.getStringExtra("chapterName"));
		assertEquals("Chapter 2 The Inspector", reader.getStringExtra("previous_chapter"));
		assertTrue(reader.getBooleanExtra("isLast", false));
		String text = new String(Files.readAllBytes(new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("When the ice broke, the river gave back what it had kept."));
		// The list screen finishes itself once it has handed the chapter to the reader.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownBookKeepsTheEmptyListAndNeighbourRulesStopAtTheEnds() throws Exception {
		NdbType1OnlineActivity screen = openList(book("9999", 0));
		// Book 9999 has no catalogue on the server, so the load fails with the network_error toast
		// and the list stays empty.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertTrue("the list stays open", !screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Previous from chapter 0 and next from the last chapter start nothing and say why.
		Intent first = new Intent().putExtra("chapterIndex", 0).putExtra("bookId", "1");
		NdbType1OnlineActivity.startChapter(caller, first, 3, 0);
		// The toast is posted to the main looper, so it is idled before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(caller.getString(R.string.first_chapter), ShadowToast.getTextOfLatestToast());
		NdbType1OnlineActivity.startChapter(caller, new Intent().putExtra("isLast", true), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(caller.getString(R.string.last_chapter), ShadowToast.getTextOfLatestToast());
		// Neither boundary case started anything from the caller.
		assertNull(shadowOf(caller).getNextStartedActivity());

		// Without a book id there is nothing to load: the screen closes.
		Intent none = new Intent(caller, NdbType1OnlineActivity.class).putExtra("action", 1);
		// setup() alone is enough here: with no book id the activity finishes while it is being
		// created.
		assertTrue(Robolectric.buildActivity(NdbType1OnlineActivity.class, none).setup().get().isFinishing());
	}
}
