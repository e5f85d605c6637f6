/*
 * Provides a shared, lazily created thread pool for rendering and a device-dependent render scale.
 * getExecutor builds the pool once under a class lock; shutdownExecutor stops it and drops the
 * reference, so the next getExecutor call builds a fresh pool.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.os.Build;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RenderExecutors {
    private static final TimeUnit keepAliveUnit = TimeUnit.MILLISECONDS;
    /**
     * volatile so that the unlocked null check in getExecutor sees a fully built pool.
     */
    private static volatile ThreadPoolExecutor executor = null;

    private static float renderScale;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (RenderExecutors.class) {
                if (executor == null) {
                    BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(256);
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.CallerRunsPolicy();
                    // 5 core threads and up to 20: a ThreadPoolExecutor adds threads beyond the
                    // core only once the 256-slot queue is full, and with 20 busy threads and a
                    // full queue the submitting thread runs the task itself. Extra threads exit
                    // after 500 ms idle.
                    executor = new ThreadPoolExecutor(5, 20, 500, keepAliveUnit, queue, Executors.defaultThreadFactory(), handler);
                }
            }
        }
        return executor;
    }

    public synchronized static void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    public static float getRenderScale() {
        // 0 means not yet chosen; the default 0.7 is lowered to 0.3 or 0.5 for two device models
        // matched by Build.MODEL.
        if (renderScale == 0) {
            renderScale = 0.7f;
            final String deviceName = Build.MODEL;
            ErrorLogger.debug("$$  " + deviceName);
            
            if (!TextUtils.isEmpty(deviceName)) {
                if ("MB525".equals(deviceName)) {
                    renderScale = 0.3f;
                } else if (deviceName.startsWith("HTC EVO")) {
                    renderScale = 0.5f;
                }
            }
        }

        return renderScale;
    }
}
