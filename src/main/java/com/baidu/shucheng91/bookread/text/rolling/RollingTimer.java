/*
 * A repeating timer that calls onStep on its own looper thread. The constructor starts that thread
 * and blocks until its handler exists, and start posts the first tick. Each tick calls onStep and
 * reschedules itself, subtracting the time onStep took from delay so that ticks stay about delay
 * ms apart. stop removes the pending tick and quits the looper, so the instance does not tick
 * again. start, stop and tick share the instance lock, so a tick never overlaps a stop.
 */
package com.baidu.shucheng91.bookread.text.rolling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rolling Timer.
 * 
 */
public abstract class RollingTimer {
    /**
     * Makes repeated start or stop calls no-ops, and lets tick drop a message that arrives after
     * stop.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    
    private final TimerThread mTimerThread;
    private final TimerHandler mTimerHandler;

    private int step;
    private long delay;

    public RollingTimer() {
        mTimerThread = new TimerThread();
        mTimerHandler = mTimerThread.startAndGetHandler();
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final synchronized void start() {
        if (running.compareAndSet(false, true)) {
            mTimerHandler.sendMessage(mTimerHandler.obtainMessage(TimerHandler.MSG_TICK));
        }
    }

    public final synchronized void stop() {
        if (running.compareAndSet(true, false)) {
            mTimerHandler.removeMessages(TimerHandler.MSG_TICK);
            mTimerThread.destroy();
        }
    }
    
    private synchronized void tick() {
        if (!running.get()) {
            return;
        }

        long time = SystemClock.elapsedRealtime();
        onStep(step);
        // Example: with delay 26 ms and onStep taking 4 ms, the next tick is sent 22 ms later; if
        // onStep overruns, Handler treats the negative delay as zero.
        long delay = this.delay + time - SystemClock.elapsedRealtime();
        Log.e("RollingTimer", "delay: " + delay);
        mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(TimerHandler.MSG_TICK), delay);
    }

    public abstract void onStep(int step2);
    
    final class TimerHandler extends Handler {
        static final int MSG_TICK = 1;

        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK: {
                    tick();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }
    
    final class TimerThread extends Thread {
        private CountDownLatch countDownLatch = new CountDownLatch(1);

        private Looper looper;

        private TimerHandler handler;

        public TimerThread() {
            super("RollingThread");
        }
        
        /**
         * Looper.prepare must run before the handler is built on this thread, and the latch is
         * counted down only after the handler field is set, so startAndGetHandler can read it once
         * await returns normally.
         */
        @Override
        public final void run() {
            super.run();
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new TimerHandler(looper);
            countDownLatch.countDown();
            Looper.loop();
        }

        public final TimerHandler startAndGetHandler() {
            this.start();
            try {
                countDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return handler;
        }

        /**
         * quit discards pending messages and ends Looper.loop, letting the thread finish.
         */
        public final void destroy()  {
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
