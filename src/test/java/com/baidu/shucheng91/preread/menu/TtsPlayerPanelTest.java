package com.baidu.shucheng91.preread.menu;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng91.bookread.text.tts.TtsController;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The read-aloud panel's sleep timer, as the reader's player panel offers it. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerPanelTest {

    @Test
    public void sleepTimerDialogShowsTheTimeAndStartsTheTimer() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        TextViewerActivity a = open(writeBook("panel.txt", "GBK"));
        Method start = TextViewerActivity.class.getDeclaredMethod("startReadAloud");
        start.setAccessible(true);
        start.invoke(a);
        idle(300);
        Field field = TextViewerActivity.class.getDeclaredField("ttsController");
        field.setAccessible(true);
        TtsController controller = (TtsController) field.get(a);

        TtsPlayerPanel panel = new TtsPlayerPanel(a);
        panel.setActivity(a);
        panel.setPlayer(controller);
        panel.show();
        panel.showSleepTimerDialog();
        // 20 minutes by default.
        assertEquals("00:20:00", panel.timerText.getText().toString());
        new SpeedClickListener(panel).onClick(panel.timerText.getRootView().findViewById(R.id.switch_state_btn));
        assertTrue(controller.isSleepTimerRunning());
        assertEquals(1200, controller.getRemainingTime());
    }
}
