/*
 * Checks the read-aloud player panel. The sleep timer dialog must start a 20-minute timer on the
 * controller. A speed and voice chosen in the panel must reach the speech engine and preferences,
 * and a new controller must start with them. readAloudWithPanel starts read-aloud through the
 * reader's private startReadAloud and builds the panel over its private ttsController, both
 * reached by reflection. speedOf and voiceOf read private fields to see what the engine was
 * actually given.
 */
package com.baidu.shucheng91.preread.menu;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.text.tts.TtsPreferences;
import com.iflytek.cloud.speech.SynthesizerPlayer;

import com.baidu.shucheng91.bookread.text.tts.TtsController;
import com.baidu.shucheng91.bookread.text.tts.TtsControllerTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melritix.engine.BaseSpeaker;
import com.melmemex.zhuishu.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** The read-aloud panel's sleep timer, as the reader's player panel offers it. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerPanelTest {

    @Test
    public void sleepTimerDialogShowsTheTimeAndStartsTheTimer() throws Exception {
        // With the choreographer paused and a 16 ms frame delay, frame callbacks run only as idle
        // advances the looper clock, one frame every 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        TextViewerActivity a = open(writeBook("panel.txt", "GBK"));
        TtsController controller = TtsControllerTest.startFromMenu(a);
        // The player panel read-aloud opened with: its sleep timer button.
        TtsControllerTest.shown(a, R.id.sleep_timer).findViewById(R.id.sleep_timer).performClick();
        idle(300);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("sleep timer shown", dialog != null && dialog.isShowing());
        // 20 minutes by default.
        assertEquals("00:20:00", ((TextView) dialog.findViewById(R.id.show)).getText().toString());
        dialog.findViewById(R.id.switch_state_btn).performClick();
        assertTrue(controller.isSleepTimerRunning());
        // 1200 seconds equals the 00:20:00 the dialog showed.
        assertEquals(1200, controller.getRemainingTime());
    }

    /** Menu item 2 of the reader, then the player panel over it, as the reader shows it. */
    static TtsPlayerPanel readAloudWithPanel(TextViewerActivity a) throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // startReadAloud and ttsController are private, so reflection calls and reads them the way
        // the reader's menu would.
        Method start = TextViewerActivity.class.getDeclaredMethod("startReadAloud");
        start.setAccessible(true);
        start.invoke(a);
        idle(300);
        Field field = TextViewerActivity.class.getDeclaredField("ttsController");
        field.setAccessible(true);
        // The panel needs both the activity and the controller set before show, since it drives
        // playback through the controller.
        TtsPlayerPanel panel = new TtsPlayerPanel(a);
        panel.setActivity(a);
        panel.setPlayer((TtsController) field.get(a));
        panel.show();
        idle(500);
        return panel;
    }

    /** The speed the stand-in player was given. */
    static int speedOf(SynthesizerPlayer player) throws Exception {
        Field f = SynthesizerPlayer.class.getDeclaredField("speed");
        f.setAccessible(true);
        return f.getInt(player);
    }

    /** The voice index of the engine the controller speaks with. */
    static int voiceOf(TtsController controller) throws Exception {
        Field f = TtsController.class.getDeclaredField("currentEngine");
        f.setAccessible(true);
        return ((BaseSpeaker) f.get(controller)).getVoiceIndex();
    }

    @Test
    public void speedAndVoiceChosenInThePanelReachTheEngineAndAreKept() throws Exception {
        TextViewerActivity a = open(writeBook("voice.txt", "GBK"));
        TtsPlayerPanel panel = readAloudWithPanel(a);
        // The rabit button takes the speed to the 60% that the label then shows.
        panel.findViewById(R.id.rabit).performClick();
        assertEquals("60%", panel.speedText.getText().toString());
        // Tab 0 is the local voice, tabs 1..4 the online voices: the second online voice.
        ((ViewGroup) panel.findViewById(R.id.player)).getChildAt(2).performClick();
        panel.dismiss();
        idle(1000);
        assertEquals(1, panel.ttsPlayer.getPlayStatus());
        SynthesizerPlayer player = SynthesizerPlayer.getSynthesizerPlayer();
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, player.getState());
        assertEquals(1, voiceOf(panel.ttsPlayer));
        assertEquals(60, speedOf(player));
        // The chosen speed, voice index and mode are stored, so a later controller can read them
        // back.
        assertEquals(60, TtsPreferences.getPlaySpeed());
        assertEquals(1, TtsPreferences.getPlayerIndex());
        assertEquals(0, TtsPreferences.getPlayMode());
        // Next time (the reader closed, as onDestroy does, and read-aloud started again): a new
        // controller speaks with the stored speed and voice, and its panel shows them.
        panel.ttsPlayer.release();
        Field field = TextViewerActivity.class.getDeclaredField("ttsController");
        field.setAccessible(true);
        field.set(a, null);
        TtsPlayerPanel next = readAloudWithPanel(a);
        next.dismiss();
        idle(1000);
        SynthesizerPlayer again = SynthesizerPlayer.getSynthesizerPlayer();
        // New player and controller instances prove that speed and voice come from the stored
        // preferences, not from objects left over.
        assertNotSame(player, again);
        assertNotSame(panel.ttsPlayer, next.ttsPlayer);
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, again.getState());
        assertEquals(1, voiceOf(next.ttsPlayer));
        assertEquals(60, speedOf(again));
        assertEquals(60, next.speedSeekBar.getProgress());
        // Voice index 1 is the second online voice, shown as tab 2 because tab 0 is the local
        // voice.
        assertEquals(2, next.tabBar.getSelectedIndex());
    }
}
