/*
 * Opens .ndl shortcut zips from FileBrowser through FileOpener and checks where they lead. Before
 * each test, a StubServer starts serving files under stubs/server/data. Large free-space figures
 * are registered for external storage and the app's storage root, and a browser is built on a
 * shortcuts folder. ndl() writes BookInfo.xml with the given readUrl element, and open() polls
 * until the browser starts an activity or its tries run out. A readonline link into the server
 * yields a TextViewerActivity on a local text file; an empty or absent readUrl, or a file that is
 * not a zip, starts nothing.
 */
package com.baidu.shucheng91.bookread.ndl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.shucheng91.browser.filebrowser.FileBrowser;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An .ndl shortcut (a zip holding BookInfo.xml) opened from the file browser. */
@RunWith(RobolectricTestRunner.class)
public class NdlShortcutTest {
	private StubServer server;
	private FileBrowser browser;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		// Port 0 lets the server choose a free port; the shortcut link is built from getBaseUrl,
		// so the port never has to be known in advance.
		server.start(0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
		dir = new File(FileResolver.getLibraryPath(), "shortcuts");
		dir.mkdirs();
		browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", dir.getAbsolutePath())).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private File ndl(String name, String readUrlElement) throws Exception {
		File file = new File(dir, name);
		FileBrowserTest.writeZip(file, "BookInfo.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>"
				+ "<bookname>Frozen Lake</bookname><bookId>1002</bookId><resType>1</resType>" + readUrlElement + "</data>");
		return file;
	}

	private Intent open(File file, int tries) throws Exception {
		FileOpener.create(browser).openFile(file);
		// Each try sleeps the test thread 20 ms and idles the main looper 20 ms, so work done off
		// the main thread can finish and post back. peek leaves the intent in place for
		// getNextStartedActivity to take; 250 tries allow about 5 s of sleep.
		for (int i = 0; i < tries && shadowOf(browser).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void shortcutOpensTheOnlineBookItPointsTo() throws Exception {
		// The & in the query is escaped to &amp; when placed in readUrl below, so BookInfo.xml
		// stays well-formed XML.
		String link = "ndaction:readonline(" + server.getBaseUrl() + "service/NovelPay.aspx?qt=1007&bookid=1002,1)";
		Intent reader = open(ndl("Frozen Lake.ndl", "<readUrl>" + link.replace("&", "&amp;") + "</readUrl>"), 250);
		assertNotNull("reader not started", reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1002", reader.getStringExtra("bookID"));
		// The started reader gets a local file path, and that file's text must match the server's
		// data for book 1002.
		String text = new String(Files.readAllBytes(new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Inspector Vale did not believe in faces under ice."));
	}

	@Test
	public void shortcutWithoutReadUrlOrNotAZipOpensNothing() throws Exception {
		// Only 20 tries here, since a failed shortcut is expected to start nothing.
		assertNull(open(ndl("empty.ndl", "<readUrl></readUrl>"), 20));
		assertEquals(browser.getString(R.string.ndl_error), ShadowToast.getTextOfLatestToast());

		// Clearing toasts ensures the next assertion sees this shortcut's message and not the one
		// left by the previous shortcut.
		ShadowToast.reset();
		assertNull(open(ndl("nourl.ndl", ""), 20));
		assertEquals(browser.getString(R.string.ndl_error), ShadowToast.getTextOfLatestToast());

		File notZip = new File(dir, "plain.ndl");
		Files.write(notZip.toPath(), "not a shortcut".getBytes(StandardCharsets.UTF_8));
		// For a file that is not a zip, only the absence of a started activity is checked; no
		// toast text is asserted.
		assertNull(open(notZip, 20));
	}
}
