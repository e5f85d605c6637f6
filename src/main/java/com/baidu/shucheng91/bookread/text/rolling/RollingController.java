/*
 * Runs automatic scrolling for the text reader. start and resume create a RollingTimer at the
 * saved speed and keep the screen on, while pause and stop discard the timer and let the screen
 * sleep, so each resume builds a new timer thread. On every tick the timer passes its pixel step
 * to RollingListener.setSpeed, on the timer's own thread. The listener must be set before start to
 * receive these calls, and the context must be an Activity because it is cast to one.
 */
package com.baidu.shucheng91.bookread.text.rolling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.gesture.ReadingPanelBase;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;

/**
 * 主体操作逻辑.
 * 
 */
public final class RollingController extends ReadingPanelBase {

    /**
     * These are the values getState returns; it returns 0 until start, resume, pause, stop or
     * cancel is first called.
     */
    private static final int STATE_RESUME = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    private final Context context;
    private final TextDraw textDraw;
    /**
     * Read once at construction; setSpeed divides by it to get the tick delay.
     */
    private final int screenHeight;

    private int state = 0;

    private RollingTimer timer;
    private RollingListener listener;

    public RollingController(Context context, TextDraw textDraw) {
        this.context = context;
        this.textDraw = textDraw;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
    }

    /**
     * 设置监听器.
     * 
     * @param listener
     *            RollingListener
     */
    public void setListener(RollingListener listener) {
        this.listener = listener;
    }

    /**
     * 当timer为空时,创建并启动.
     */
    private void startTimer() {
        // setSpeed runs after the timer is assigned, so its null check passes and step and delay
        // are set before the first tick.
        if (timer == null) {
            timer = new RollingTimerImpl();
            setSpeed(RollingPrefs.getSavedSpeed());
            timer.start();
        }
    }

    /**
     * 当timer不为空时,停止并设为空.
     */
    private void stopTimer() {
        // A stopped timer's looper has quit, so the timer is dropped and startTimer builds a fresh
        // one.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public void setSpeed(int speed) {
        // Saves the speed under the same preference file and key that RollingPrefs.getSavedSpeed
        // reads.
        SharedPreferences.Editor edit = ApplicationInit.appContext.getSharedPreferences("Rolling", Context.MODE_PRIVATE).edit();
        edit.putInt("rollingSpeed", speed);
        edit.commit();

        long delay = RollingPrefs.getDelayForSpeed(speed);

        // The step is one dp in pixels clamped to 1 or 2, and the delay is scaled so that
        // screenHeight/step ticks last about delay ms. Example: speed 250 gives 25000 ms; with
        // step 2 and a 1920 px screen, 25000*2/1920 gives 26 ms per tick after integer division.
        int step = Math.max(Math.min(CommonUtils.dpToPixelsInt(1.0F), 2), 1);
        long tempDelay = (delay * step / screenHeight);
        // With no timer the speed is only saved, and the next startTimer applies it.
        if (timer != null) {
            timer.setStep(step);
            timer.setDelay(tempDelay);
        }

    }

    /**
     * 滚动开始.
     */
    public void start() {
        if (listener != null) {
            listener.start();
        }
        AppSettings postion = AppSettings.getInstance();
        AppSettings.reset();
        if (textDraw != null) {
            textDraw.setRollingShow(true);
            textDraw.invalidate();
        }
        startTimer();
        CommonUtils.setKeepScreenOn((Activity) context, true);
        state = STATE_RESUME;
    }

    /**
     * 滚动继续.
     */
    public void resume() {
        if (listener != null) {
            listener.resume();
        }
        startTimer();
        CommonUtils.setKeepScreenOn((Activity) context, true);
        state = STATE_RESUME;
    }

    /**
     * 滚动暂停.
     */
    public void pause() {
        if (listener != null) {
            listener.pause();
        }
        stopTimer();
        CommonUtils.setKeepScreenOn((Activity) context, false);
        state = STATE_PAUSE;
    }

    /**
     * 滚动停止.
     */
    public void stop() {
        stopWithTip(true);
    }

    /**
     * stop shows the quit tip and cancel does not; otherwise both notify the listener, end the
     * timer, turn off the rolling display and release the keep-screen-on flag.
     */
    private void stopWithTip(boolean showTip) {
        if (listener != null) {
            listener.stop();
        }
        stopTimer();
        AppSettings position = AppSettings.getInstance();
        AppSettings.reset();
        if (textDraw != null) {
            textDraw.setRollingShow(false);
            textDraw.invalidate();
        }
        CommonUtils.setKeepScreenOn((Activity) context, false);
        if (showTip) {
            ToastUtil.show(R.string.lite_quit_rolling_tip);
        }
        state = STATE_STOP;
    }

    public void cancel() {
        stopWithTip(false);
    }

    public int getState() {
        return state;
    }

    /**
     * Forwards each tick's pixel step to the listener; onStep runs on the timer thread, not on the
     * UI thread.
     */
    final class RollingTimerImpl extends RollingTimer {

        @Override
        public void onStep(int step) {
            if (listener != null) {
                listener.setSpeed(step);
            }
        }
    }
}
