/*
 * Drives page turns by touch and the auto-scroll mode of the text reader. swipe dispatches a
 * synthetic horizontal drag to the page view and then idles while the turn finishes. The
 * auto-scroll test opens the menu tab that starts scrolling, raises the speed, steps the clock
 * until the page turns, and then checks pause, resume and stop through the controller's state and
 * a private offset field read by reflection.
 */
package com.melmemex.shucheng.bookread.text;

import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.idle;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.open;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.page;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.tap;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.waitFor;
import static com.melmemex.shucheng.bookread.text.TextViewerActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.text.rolling.RollingPrefs;
import com.melmemex.zhuishu.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Page turns by swiping the page, and the auto-scroll the reader's menu starts (speed bar,
 * turning, pause by a tap, stop button).
 */
@RunWith(RobolectricTestRunner.class)
public class TextReaderGesturesTest {

    @Before
    public void frames() {
        // Frame callbacks wait 16 ms of looper time, so the test controls how far animations run.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** A one-finger horizontal swipe at half the height, x as fractions of the width. */
    static void swipe(TextViewerActivity a, float fromX, float toX) {
        float w = a.textDraw.getWidth();
        float y = a.textDraw.getHeight() * 0.5f;
        long t = SystemClock.uptimeMillis();
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromX, y, 0));
        // Four moves, 20 ms apart, at evenly spaced x. For 0.9 to 0.4 they fall at 0.775, 0.65,
        // 0.525 and 0.4 of the width.
        for (int i = 1; i <= 4; i++) {
            float x = w * (fromX + (toX - fromX) * i / 4f);
            a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        a.textDraw.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * toX, y, 0));
        // 2 s of looper time lets the turn animation and the next page's layout finish.
        idle(2000);
    }

    @Test
    public void swipesTurnPagesForwardAndBack() throws Exception {
        TextViewerActivity a = open(writeBook("swipe.txt", "GBK"));
        String first = page(a);
        swipe(a, 0.9f, 0.4f);
        String second = page(a);
        // The first page holds paragraphs 1 to 5, so one swipe forward shows the page starting at
        // paragraph 6.
        assertTrue(second, second.startsWith("第6段"));
        long secondAt = a.textDraw.getHorizontalLocation();
        // A longer swipe still turns one page, so the location only has to grow.
        swipe(a, 0.9f, 0.1f);
        assertTrue(a.textDraw.getHorizontalLocation() > secondAt);
        // Swiping the other way turns back, page by page.
        swipe(a, 0.1f, 0.9f);
        assertEquals(second, page(a));
        swipe(a, 0.1f, 0.9f);
        assertEquals(first, page(a));
        // On the first page a swipe back stays there.
        swipe(a, 0.1f, 0.9f);
        assertEquals(first, page(a));
        // Location 0 is the book's start; a swipe back there changes nothing.
        assertEquals(0, a.textDraw.getHorizontalLocation());
    }

    static int rollingOffset(TextViewerActivity a) throws Exception {
        // getDeclaredField searches only the view's own runtime class, so the field must be
        // declared there and not in a superclass.
        Field f = a.textDraw.getClass().getDeclaredField("rollingOffset");
        f.setAccessible(true);
        return f.getInt(a.textDraw);
    }

    @Test
    public void autoScrollRunsFasterTurnsThePagePausesOnATapAndStops() throws Exception {
        TextViewerActivity a = open(writeBook("autoscroll.txt", "GBK"));
        String first = page(a);
        // Tab 3 of the reader's menu starts auto-scroll and shows its speed bar.
        new TextViewerActivity.MenuActionListener(a).onTabItemClicked(3);
        // The speed bar: four steps faster from the default 250, shown as speed / 50.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.rolling_faster).performClick();
        }
        // Each step adds 50: 250 + 4 × 50 = 450, shown as 450 / 50 = 9.
        assertEquals(450, RollingPrefs.getSavedSpeed());
        assertEquals("Speed 9", ((TextView) a.findViewById(R.id.rolling_speed_text)).getText().toString());
        // Scrolled past the screen height, the text moves on to the next page.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
        // The scroll timer ticks on its own thread by the clock: step the clock tick by tick.
        for (int i = 0; i < 3000 && page(a).equals(first); i++) {
            Thread.sleep(1);
            idle(10);
        }
        assertTrue(page(a), page(a).startsWith("第6段"));
        // A tap pauses it and shows the bar; the text stands still until the next tap.
        tap(a, 0.5f);
        assertEquals(2, a.autoPlayController.getState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rolling_bar).getVisibility());
        // The offset is read while paused and must not move over 2 s of looper time.
        int at = rollingOffset(a);
        idle(2000);
        assertEquals(at, rollingOffset(a));
        tap(a, 0.5f);
        assertEquals(1, a.autoPlayController.getState());
        assertEquals(View.GONE, a.findViewById(R.id.rolling_bar).getVisibility());
        // After the second tap scrolling resumes, so the offset moves again.
        waitFor(() -> rollingOffset(a) != at);
        assertTrue(rollingOffset(a) != at);
        // The bar's stop button ends it.
        a.findViewById(R.id.rolling_stop).performClick();
        idle(300);
        assertEquals(3, a.autoPlayController.getState());
        assertTrue(!a.textDraw.isRollingShow());
        // Stopping hides the scroll view and resets the offset to 0.
        assertEquals(0, rollingOffset(a));
    }
}
