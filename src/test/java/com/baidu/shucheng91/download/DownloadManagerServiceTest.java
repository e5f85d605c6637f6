/*
 * Drives the download service the way a web page's ndaction:download link does, against a local
 * stub server. setUp starts the server and gives external storage space figures. It binds the
 * links to one created DownloadManagerService by registering that service's binder. runLink parses
 * and executes a link, and waitFor polls the status row that state reads from DownloadDatabase.
 * Files land under the zip download path. In these tests 0 is read as running, 3 as waiting, 2 as
 * done and 5 as failed.
 */
package com.baidu.shucheng91.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's download service as an ndaction:download link of a web page reaches it: the task
 * is queued with DownloadManagerService, one downloads at a time, and the file lands at its path.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private Activity page;

	@Before
	public void setUp() throws Exception {
		// Port 0 leaves the port to the server; links are built from getBaseUrl, so they follow
		// whatever port it took.
		server = new StubServer(new File("stubs/server/data")).start(0);
		// Registers 100000 blocks total, free and available for external storage, which otherwise
		// has no stats registered.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
		// Any bindService for this component now receives this one service's binder, so every link
		// in the test reaches the same queue.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				service.onBind(new Intent(app, DownloadManagerService.class)));
		page = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void runLink(String path, String name) throws Exception {
		NdAction.ActionRequest request = NdAction.ActionRequest.parse(
				"ndaction:download(" + server.getBaseUrl() + path + ",2," + name + ",1002)");
		NdAction.create(page, request.getType()).execute(request);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 300 times, 20 ms apart, about six seconds in all. Each round idles the
		// main looper so callbacks posted by the download work can run.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a timeout fails here rather than letting the test continue.
		assertTrue(done.getAsBoolean());
	}

	private static int state(String name) {
		// A link named "chapter1002" is found under the key "zip_chapter1002" of type TYPE_ZIP.
		return DownloadDatabase.queryStatus(RuntimeEnvironment.getApplication(), DownloadData.TYPE_ZIP, "zip_" + name, null);
	}

	@Test
	public void downloadLinkLandsTheFileInTheDownloadFolder() throws Exception {
		File file = new File(DownloadData.getDownloadPath(DownloadData.TYPE_ZIP), "chapter1002.zip");
		// Deleting first keeps a file from an earlier run from passing the checks.
		file.delete();
		runLink("novel/1002/1.txt", "chapter1002");
		waitFor(() -> state("chapter1002") == 2);
		assertTrue(file.isFile());
		byte[] head = new byte[2];
		try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
			assertEquals(2, in.read(head));
		}
		// The "PK" pair is the standard start of a zip file.
		assertArrayEquals("PK".getBytes(), head); // the chapter zip the server sends
		// The finished download leaves no ".temp" file beside the target.
		assertFalse(new File(file + ".temp").exists());
	}

	@Test
	public void oneDownloadAtATimeRepeatsRefusedAndFailuresKept() throws Exception {
		File plugin = new File(DownloadData.getDownloadPath(DownloadData.TYPE_ZIP), "plugin.zip");
		File chapter = new File(DownloadData.getDownloadPath(DownloadData.TYPE_ZIP), "chapter2.zip");
		plugin.delete();
		chapter.delete();
		runLink("msoft/xunfeiyuyin.so", "plugin"); // paced: runs for most of a second
		runLink("novel/1002/2.txt", "chapter2");
		// Read at once, without waiting, while the plugin still holds the single download slot.
		assertEquals(3, state("chapter2")); // waits while the plugin downloads
		waitFor(() -> state("plugin") == 0);
		runLink("msoft/xunfeiyuyin.so", "plugin"); // again while it runs
		// A repeat of a running download is refused with the magazine_download_label toast instead
		// of being queued twice.
		assertEquals(app.getString(R.string.magazine_download_label), ShadowToast.getTextOfLatestToast());
		waitFor(() -> state("chapter2") == 2);
		// 256 × 1024 = 262144 bytes, the whole paced plugin file.
		assertEquals(256 * 1024, plugin.length());
		assertTrue(chapter.isFile());

		// A file the server does not have ends failed, with no file.
		File missing = new File(DownloadData.getDownloadPath(DownloadData.TYPE_ZIP), "missing.zip");
		runLink("no/such/file.zip", "missing");
		waitFor(() -> state("missing") == 5);
		assertFalse(missing.exists());
	}
}
