/*
 * Starts read-aloud in TextViewerActivity the way a user does: the menu key, then the second tab
 * of the menu's bottom bar. It then takes the TtsController that the activity keeps in a private
 * field. The tests check the controller's play status (1 while speaking and 3 after stopping, as
 * the assertions use them), the synthesizer player's state, and shading of the spoken words
 * through textDraw's private hasSelection. They also cover page turns, the pause while the player
 * panel is shown, the sleep timer, and a local-engine choice that outlives its controller. The
 * open, idle, tap, waitFor and writeBook helpers come from TextViewerActivityTest.
 */
package com.baidu.shucheng91.bookread.text.tts;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.tap;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.waitFor;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.preread.menu.TtsPlayerPanel;
import com.melmemex.zhuishu.R;
import com.melritix.engine.CloudSpeaker;
import com.melritix.engine.LocalSpeaker;
import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Read-aloud as the reader's menu starts it (menu key, read-aloud tab), with
 * the iFlytek stand-in speaking on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {

    @Before
    public void frames() {
        // Choreographer frames are paused with a 16 ms delay, so frame callbacks advance only as
        // looper time is idled.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The reader's menu (menu key), its read-aloud tab; returns the controller the reader made. */
    public static TtsController startFromMenu(TextViewerActivity a) throws Exception {
        // onKeyDown is called directly on the activity instead of dispatching the key through the
        // window.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(500);
        // The menu's tabs: text settings, read aloud, auto-scroll.
        View before = shown(a, R.id.sleep_timer);
        ((ViewGroup) shown(a, R.id.bottom_bar).findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // The tab reports after a moment; the player panel then takes taps after its 400 ms.
        for (int i = 0; i < 50 && shown(a, R.id.sleep_timer) == before; i++) {
            idle(100);
        }
        idle(500);
        // Reflection is used because the field is private. The result is null if the reader has
        // not made a controller.
        Field f = TextViewerActivity.class.getDeclaredField("ttsController");
        f.setAccessible(true);
        return (TtsController) f.get(a);
    }

    /** The last window the reader shows over its page that holds the view id, or null. */
    public static View shown(TextViewerActivity a, int id) {
        View found = null;
        // Every window the shadow window manager holds is visited in order, and the last match is
        // kept, so the newest window wins when several hold the id. The window root is returned,
        // not the view with that id, so callers call findViewById again.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            found = window.findViewById(id) != null ? window : found;
        }
        return found;
    }

    static boolean selectionShown(TtsController c) {
        try {
            // getDeclaredMethod only finds methods declared on textDraw's own runtime class, not
            // inherited ones. Any reflection failure is rethrown as an AssertionError so that the
            // test fails.
            Method m = c.textDraw.getClass().getDeclaredMethod("hasSelection");
            m.setAccessible(true);
            return (Boolean) m.invoke(c.textDraw);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void readsThePageShadesTheSpokenWordsAndTurnsPages() throws Exception {
        TextViewerActivity a = open(writeBook("tts.txt", "GBK"));
        TtsController c = startFromMenu(a);
        assertEquals(1, c.getPlayStatus());
        assertTrue(c.textDraw.isTtsShow());
        // The engine received the page's text.
        assertTrue(c.currentEngine.getPager().text.toString().startsWith("第1段 这是一本用来测试的小说天气很好。\n第2段"));
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, SynthesizerPlayer.getSynthesizerPlayer().getState());
        waitFor(() -> selectionShown(c));
        assertTrue("spoken words shaded", selectionShown(c));
        // A positive horizontal location marks the page turn. The new page starts at paragraph 6,
        // so the first page held paragraphs 1 to 5.
        waitFor(() -> c.textDraw.getHorizontalLocation() > 0);
        assertTrue("page turned", c.textDraw.getHorizontalText().startsWith("第6段"));
        assertEquals(1, c.getPlayStatus());
        // Back leaves the reader, and reading stops with it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(300);
        assertTrue(a.isFinishing());
        assertEquals(3, c.getPlayStatus());
        assertEquals(SynthesizerPlayer.PLAY_STATE.IDLE, SynthesizerPlayer.getSynthesizerPlayer().getState());
    }

    @Test
    public void pausesResumesAndStops() throws Exception {
        TextViewerActivity a = open(writeBook("ttspause.txt", "GBK"));
        TtsController c = startFromMenu(a);
        // The player panel read-aloud starts with closes on a tap on its free space.
        shown(a, R.id.sleep_timer).findViewById(R.id.space_bar).performClick();
        idle(1000);
        assertNull(shown(a, R.id.sleep_timer));
        assertEquals(1, c.getPlayStatus());
        // A tap on the page opens the player panel: speech halts while it is shown, and goes on
        // when it closes.
        tap(a, 0.5f);
        View panel = shown(a, R.id.sleep_timer);
        assertNotNull("a tap shows the player panel", panel);
        // Only "not playing" is asserted, not a particular paused status value.
        assertNotEquals(1, c.getPlayStatus());
        assertNotEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, SynthesizerPlayer.getSynthesizerPlayer().getState());
        panel.findViewById(R.id.space_bar).performClick();
        idle(1000);
        assertEquals(1, c.getPlayStatus());
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, SynthesizerPlayer.getSynthesizerPlayer().getState());
        // The panel's quit.
        tap(a, 0.5f);
        // A second page tap shows the panel again, and its quit button is reached through the
        // window that holds it.
        shown(a, R.id.quit).findViewById(R.id.quit).performClick();
        idle(300);
        assertEquals("back to the initial state", 3, c.getPlayStatus());
        assertFalse(c.textDraw.isTtsShow());
        assertEquals(SynthesizerPlayer.PLAY_STATE.IDLE, SynthesizerPlayer.getSynthesizerPlayer().getState());
    }

    @Test
    public void sleepTimerStopsReading() throws Exception {
        TextViewerActivity a = open(writeBook("ttssleep.txt", "GBK"));
        TtsController c = startFromMenu(a);
        // At 30 s it is still playing and at 61 s it has stopped, so the argument of 60 is taken
        // as seconds.
        c.startSleepTimer(60);
        assertTrue(c.isSleepTimerRunning());
        idle(30000);
        assertEquals(1, c.getPlayStatus());
        idle(31000);
        assertEquals(3, c.getPlayStatus());
        assertEquals(SynthesizerPlayer.PLAY_STATE.IDLE, SynthesizerPlayer.getSynthesizerPlayer().getState());
        assertFalse(c.isSleepTimerRunning());
        assertFalse(c.textDraw.isTtsShow());
    }

    @Test
    public void localEngineChosenInThePanelIsStoredAndSpeaks() throws Exception {
        // The local speech service is installed on this device.
        PackageInfo service = new PackageInfo();
        // Installing a package with this name is expected to make the reader treat the local
        // speech service as present.
        service.packageName = "com.iflytek.speechcloud";
        TextViewerActivity a = open(writeBook("local.txt", "GBK"));
        shadowOf(a.getPackageManager()).installPackage(service);
        TtsController c = startFromMenu(a);
        assertTrue("online engine by default", c.currentEngine instanceof CloudSpeaker);
        // The panel is built by hand and wired to the activity and controller, instead of using
        // the one the menu showed.
        TtsPlayerPanel panel = new TtsPlayerPanel(a);
        panel.setActivity(a);
        panel.setPlayer(c);
        panel.show();
        idle(500);
        // The first voice tab is the local engine.
        ((ViewGroup) panel.findViewById(R.id.player)).getChildAt(0).performClick();
        assertEquals(1, TtsPreferences.getPlayMode());
        assertTrue(c.currentEngine instanceof LocalSpeaker);
        panel.dismiss();
        idle(1000);
        assertEquals(1, c.getPlayStatus());
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, SynthesizerPlayer.getSynthesizerPlayer().getState());
        waitFor(() -> selectionShown(c));
        assertTrue("spoken words shaded", selectionShown(c));
        // Next time (the reader closed, as onDestroy does, and read-aloud started again) the new
        // controller starts with the local engine.
        c.release();
        Field f = TextViewerActivity.class.getDeclaredField("ttsController");
        f.setAccessible(true);
        f.set(a, null);
        TtsController next = startFromMenu(a);
        assertNotSame(c, next);
        assertTrue(next.currentEngine instanceof LocalSpeaker);
        assertEquals(1, next.getPlayStatus());
    }
}
