/*
 * Robolectric tests of how read-aloud reacts to phone calls. Before each test a book is opened,
 * the phone-state permission is granted and reading is started through the private startReadAloud,
 * with the controller fetched by reflection. Each check then sends a system broadcast and idles,
 * and compares the controller's play status and the shared SynthesizerPlayer's state. The
 * permission must be granted before reading starts, since the receiver is registered while speech
 * starts.
 */
package com.melritix.engine;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.baidu.shucheng91.bookread.text.tts.TtsController;
import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Calls during read-aloud: the online speaker registers CallStateReceiver for PHONE_STATE and
 * NEW_OUTGOING_CALL while it speaks (the phone-state permission granted, as the manifest asks).
 */
@RunWith(RobolectricTestRunner.class)
public class CallStateReceiverTest {
    TextViewerActivity activity;
    TtsController controller;

    @Before
    public void reading() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // This is granted before the book is opened and speech is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = open(writeBook("call.txt", "GBK"));
        // startReadAloud and ttsController are private, so both are reached by reflection.
        Method m = TextViewerActivity.class.getDeclaredMethod("startReadAloud");
        m.setAccessible(true);
        m.invoke(activity);
        idle(300);
        Field f = TextViewerActivity.class.getDeclaredField("ttsController");
        f.setAccessible(true);
        controller = (TtsController) f.get(activity);
        // A play status of 1 is what the tests compare against afterwards.
        assertEquals(1, controller.getPlayStatus());
    }

    void phoneState(int callState) {
        // The broadcast carries no state extra. The call state is set on the shadow
        // TelephonyManager before the broadcast is sent.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(callState);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(500);
    }

    static SynthesizerPlayer.PLAY_STATE playerState() {
        return SynthesizerPlayer.getSynthesizerPlayer().getState();
    }

    @Test
    public void ringingHaltsReadingAndHangingUpDoesNotRestartIt() throws Exception {
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        assertNotEquals(1, controller.getPlayStatus());
        assertNotEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, playerState());
        // After ringing has stopped the reading, the call being answered and ended must not start
        // the player again.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        idle(1000);
        assertNotEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, playerState());
    }

    @Test
    public void onlyRingingOrADialledNumberHaltReading() throws Exception {
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        // Off-hook, idle and an outgoing call with no number leave reading as it was. Only the
        // broadcast carrying a number stops it.
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        idle(500);
        assertEquals(1, controller.getPlayStatus());
        assertEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, playerState());
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        idle(500);
        assertNotEquals(1, controller.getPlayStatus());
        assertNotEquals(SynthesizerPlayer.PLAY_STATE.PLAYING, playerState());
    }
}
