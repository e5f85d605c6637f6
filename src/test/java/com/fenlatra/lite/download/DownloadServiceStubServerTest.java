/*
 * Checks the download service end to end against a local stub HTTP server. Each test starts the
 * server on a free port and builds the service under Robolectric. It then registers the service's
 * binder so the controller's bind call reaches it, and idles the main looper so the connection is
 * delivered before anything is sent. The download helper sends a record through the controller and
 * polls the notification keyed by the URL's hash until its ticker shows the completed or failed
 * text. The tests then compare the target file with the served one.
 */
package com.fenlatra.lite.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melmemex.zhuishu.stubserver.StubServer;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A download handed to the download service as SuperActivity.startDownload hands it (through
 * DownloadController) lands in the download folder, its progress shown in its notification; a
 * download the server answers 404 is reported failed and leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceStubServerTest {
	/**
	 * A fresh server per test, stopped in stopServer.
	 */
	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private DownloadController controller;

	@Before
	public void startServerAndService() throws Exception {
		// Port 0 lets the system pick a free port; getBaseUrl then carries the port actually
		// chosen.
		server = new StubServer(new File("stubs/server/data")).start(0);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Robolectric does not start a real service on bind, so the binder of this built instance
		// is registered for the component; the controller's bindService then connects to it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
		controller = new DownloadController(app);
		controller.start();
		controller.bind();
		// The service connection is delivered through the main looper, so isConnected is checked
		// only after idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.isConnected());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Downloads and waits until the record's notification reports it finished or failed. */
	private Notification download(String url, String path) throws Exception {
		// Both ticker texts are formatted with "cover", the same title the record carries, so they
		// can be compared with the notification's ticker.
		String done = app.getString(com.melmemex.zhuishu.R.string.download_completed, "cover");
		String failed = app.getString(com.melmemex.zhuishu.R.string.download_failed, "cover");
		controller.sendRecord(new DownloadRecord(url, "cover", 1, path));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls at most 250 times at 20 ms, about five seconds, idling the main looper each round
		// so work the service posts runs. Progress notifications do not end the wait; only the
		// completed or failed ticker does.
		for (int i = 0; i < 250; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// The notification id is the URL's hashCode, so each URL has its own notification to
			// poll.
			Notification n = shadowOf(manager).getNotification(url.hashCode());
			if (n != null && (done.equals(String.valueOf(n.tickerText)) || failed.equals(String.valueOf(n.tickerText)))) {
				return n;
			}
		}
		// Reached when neither final ticker appeared within the five-second budget.
		throw new AssertionError("no end of download reported");
	}

	@Test
	public void downloadLandsInTheDownloadFolderWithItsProgress() throws Exception {
		String path = FileResolver.resolvePath("download/1003.png");
		Notification n = download(server.getBaseUrl() + "covers/1003.png", path);
		assertEquals(app.getString(com.melmemex.zhuishu.R.string.download_completed, "cover"), String.valueOf(n.tickerText));
		// The last text shows the progress string formatted with 100L, the full amount once the
		// download has ended.
		assertEquals(app.getString(com.melmemex.zhuishu.R.string.download_progress, 100L),
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/covers/1003.png").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		// No sibling with the .tmp suffix may remain beside the target once the download has
		// completed.
		assertFalse(new File(path + ".tmp").exists());
	}

	@Test
	public void aSecondDownloadFetchesItsOwnFile() throws Exception {
		// The first download runs to its end before the second is sent, so the second's bytes must
		// come from its own URL, not the first file.
		download(server.getBaseUrl() + "covers/1003.png", FileResolver.resolvePath("download/1003.png"));
		String second = FileResolver.resolvePath("download/1004.png");
		Notification n = download(server.getBaseUrl() + "covers/1004.png", second);
		assertEquals(app.getString(com.melmemex.zhuishu.R.string.download_completed, "cover"), String.valueOf(n.tickerText));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/covers/1004.png").toPath()),
				Files.readAllBytes(new File(second).toPath()));
	}

	@Test
	public void downloadTheServerDoesNotHaveIsReportedFailed() throws Exception {
		String path = FileResolver.resolvePath("download/missing.zip");
		// The path does not exist on the server, so the helper returns on the failed ticker rather
		// than the completed one.
		Notification n = download(server.getBaseUrl() + "no/such/file.zip", path);
		assertNotNull(n);
		assertEquals(app.getString(com.melmemex.zhuishu.R.string.download_failed, "cover"), String.valueOf(n.tickerText));
		// A failed download must leave nothing at its target path.
		assertFalse(new File(path).exists());
	}
}
