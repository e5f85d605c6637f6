/*
 * Covers downloading the local speech engine's library file when play mode 1 is chosen but the
 * engine is missing. Each test starts read-aloud, confirms the reader's guide dialog, takes the
 * activity-for-result intent carrying a DownloadRecord, and launches TtsDownloadActivity with it.
 * HTTP goes through JVM proxy system properties aimed at a local StubServer serving
 * stubs/server/data, or at a freshly closed port to force a failure. The checks cover progress,
 * pause and resume against the .tmp part file, the final size, the install intent, failure toasts,
 * a transfer cut off midway, and the player panel's progress after the screen is left.
 */
package com.baidu.shucheng91.bookread.text.tts;

import static com.baidu.shucheng91.bookread.text.tts.TtsControllerTest.startFromMenu;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.waitFor;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.preread.menu.TtsPlayerPanel;

import com.fenlatra.lite.download.DownloadRecord;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice-package download screen, as the reader opens it when the local engine (chosen in the
 * player panel, bookPlayMode 1) is missing. The app's download host is reached through an HTTP
 * proxy on 127.0.0.1 (the stand-in server, or a closed port for "no answer").
 */
@RunWith(RobolectricTestRunner.class)
public class TtsDownloadActivityTest {

    @Before
    public void localEngine() {
        // Paused frames with a 16 ms delay, so animations advance only with idled time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The mode is set before the reader opens, so the new controller picks the local engine.
        // That engine is missing, so the guide dialog appears.
        TtsPreferences.setPlayMode(1);
    }

    @After
    public void noProxy() {
        // The properties are cleared after every test so later tests, in this class or others,
        // connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void proxyTo(int port) {
        // The JVM's default proxy selector reads these for http URLs, so requests to the app's
        // download host reach the given local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Read-aloud with the local engine missing: the reader's guide, confirmed, opens the screen. */
    static ShadowActivity.IntentForResult confirmDownload(TextViewerActivity a) throws Exception {
        // The guide's positive button is clicked, and the 300 ms idle lets the reader record its
        // startActivityForResult call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void missingLocalEngineIsDownloadedWithPauseAndResumeThenInstalled() throws Exception {
        TextViewerActivity a = open(writeBook("dl.txt", "GBK"));
        startFromMenu(a);
        ShadowActivity.IntentForResult started = confirmDownload(a);
        // The request code and target class are asserted as the reader sends them.
        assertEquals(1239, started.requestCode);
        assertEquals(TtsDownloadActivity.class.getName(), started.intent.getComponent().getClassName());
        DownloadRecord record = started.intent.getParcelableExtra("record");
        assertEquals("http://downloads.example/msoft/xunfeiyuyin.so", record.getUrl());
        File so = new File(record.getFilePath());
        // The partial download sits beside the target file under the same name plus ".tmp".
        File tmp = new File(so.getPath() + ".tmp");

        // Port 0 lets the server take a free port, and getPort reports the one it got.
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        try {
            proxyTo(server.getPort());
            TtsDownloadActivity d = Robolectric.buildActivity(TtsDownloadActivity.class, started.intent).setup().get();
            // Waiting for some progress first makes the pause click land mid-transfer.
            waitFor(() -> d.progressBar.getProgress() > 0);
            assertTrue(d.percentText.getText().toString().endsWith("%"));
            d.actionButton.performClick();
            assertEquals(d.getString(R.string.lite_continue), d.actionButton.getText().toString());
            assertEquals(d.getString(R.string.lite_paused), d.speedText.getText().toString());
            // The first 200 ms lets reads already in flight settle. The size taken then must not
            // grow over the next 300 ms plus idle.
            Thread.sleep(200);
            long part = tmp.length();
            Thread.sleep(300);
            idle(300);
            assertEquals("nothing arrives while paused", part, tmp.length());
            // The part is nonzero and below the full 256 KiB (262144 bytes), so the pause really
            // split the transfer.
            assertTrue(part > 0 && part < 256 * 1024);
            d.actionButton.performClick();
            assertEquals(d.getString(R.string.lite_pause), d.actionButton.getText().toString());
            waitFor(() -> "100%".equals(d.percentText.getText().toString()));
            assertEquals(d.getString(R.string.lite_installing), d.actionButton.getText().toString());
            // At 100% the file has all 262144 bytes and the .tmp part no longer exists.
            assertEquals(256 * 1024, so.length());
            assertFalse(tmp.exists());
            Intent install = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Uri.parse("file://" + so.getPath()), install.getData());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadWarnsAndADownloadedPackageIsInstalledDirectly() throws Exception {
        TextViewerActivity a = open(writeBook("dlfail.txt", "GBK"));
        TtsController c = startFromMenu(a);
        ShadowActivity.IntentForResult started = confirmDownload(a);
        // No answer: the proxy port is closed.
        int closed;
        // Opening a ServerSocket on port 0 and closing it leaves a port with nothing listening, so
        // the proxy connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        proxyTo(closed);
        TtsDownloadActivity d = Robolectric.buildActivity(TtsDownloadActivity.class, started.intent).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is compared exactly as the activity builds it in this locale.
        assertEquals("Download failed: Speech plugin", ShadowToast.getTextOfLatestToast());
        // The last activity started is still the screen itself: no installer.
        assertEquals(TtsDownloadActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // A package already downloaded is handed to the installer without the guide or the screen
        // (play() is what starting read-aloud and choosing the local voice call).
        DownloadRecord record = started.intent.getParcelableExtra("record");
        // Any file at the record's path, here only 3 bytes, is enough for play() to go straight to
        // the installer.
        try (FileOutputStream out = new FileOutputStream(record.getFilePath())) {
            out.write(new byte[] {1, 2, 3});
        }
        c.play();
        // The installer intent is started from the reader itself, with no guide dialog and no
        // download screen.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + record.getFilePath()), install.getData());
    }

    @Test
    public void aTransferCutShortFailsAndIsNotInstalled() throws Exception {
        TextViewerActivity a = open(writeBook("dlcut.txt", "GBK"));
        startFromMenu(a);
        ShadowActivity.IntentForResult started = confirmDownload(a);
        File so = new File(((DownloadRecord) started.intent.getParcelableExtra("record")).getFilePath());
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        proxyTo(server.getPort());
        TtsDownloadActivity d = Robolectric.buildActivity(TtsDownloadActivity.class, started.intent).setup().get();
        // Waiting for progress makes the stop below cut the transfer after some bytes arrived.
        waitFor(() -> d.progressBar.getProgress() > 0);
        // The server goes away mid-transfer.
        server.stop();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed: Speech plugin", ShadowToast.getTextOfLatestToast());
        // After a cut-off transfer the final file must not exist, so nothing half-written can
        // reach the installer.
        assertFalse(so.exists());
        assertEquals(TtsDownloadActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadGoesOnBehindThePlayerPanelWhichShowsItAndInstalls() throws Exception {
        TextViewerActivity a = open(writeBook("dlpanel.txt", "GBK"));
        TtsController c = startFromMenu(a);
        ShadowActivity.IntentForResult started = confirmDownload(a);
        StubServer server = new StubServer(new File("stubs/server/data")).start(0);
        try {
            proxyTo(server.getPort());
            TtsDownloadActivity d = Robolectric.buildActivity(TtsDownloadActivity.class, started.intent).setup().get();
            // Back to the reader while it downloads; the player panel's local-voice tab shows it.
            d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TtsPlayerPanel panel = new TtsPlayerPanel(a);
            panel.setActivity(a);
            panel.setPlayer(c);
            panel.show();
            // The percent label sits inside the panel's local-voice tab, child 0 of the player
            // view.
            TextView percent = (TextView) ((ViewGroup) panel.findViewById(R.id.player)).getChildAt(0).findViewById(R.id.percent);
            // The test waits until the singleton task stops, then idles 100 ms so the panel's last
            // update lands.
            waitFor(() -> !TtsDownloadTask.getInstance().isRunning());
            idle(100);
            assertEquals("100%", percent.getText().toString());
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install URI equals the controller's getSoPath, so the reader and the download
            // agree on the file.
            assertEquals(Uri.parse("file://" + c.getSoPath()), install.getData());
        } finally {
            server.stop();
        }
    }
}
