/*
 * Queues steps in one process-wide instance and runs them when flush is called.
 */
package com.baidu.shucheng91.zone.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the steps that wait for the zone session (a payment past its session check, a login or
 * recharge request): each registers itself with post, and flush runs what is waiting, in order.
 */
public final class ZoneController {
    private static volatile ZoneController instance;

    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static ZoneController getInstance() {
        if (instance == null) {
            instance = new ZoneController();
        }
        return instance;
    }

    /** Queues a step to run at the next flush. */
    public final synchronized void post(Runnable step) {
        if (step != null) {
            pending.add(step);
        }
    }

    public final synchronized void flush() {
        // The queue is copied and cleared before running, so a step posted during a flush waits
        // for the next flush; the steps run while the lock is held, so a post from another thread
        // blocks until they finish.
        List<Runnable> steps = new ArrayList<Runnable>(pending);
        pending.clear();
        for (Runnable step : steps) {
            step.run();
        }
    }
}
