/*
 * Timer task fired by the 2000 ms schedule in NdActionDispatcher.dispatch; it stops the shared
 * timer and forgets the pending action, so the next identical command runs again.
 */
package com.baidu.shucheng91.zone.ndaction;

import java.util.TimerTask;

final class CancelTimerTask extends TimerTask {
    final NdActionDispatcher dispatcher;

    CancelTimerTask(NdActionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        NdActionDispatcher.cancelTimer();
        NdActionDispatcher.pendingAction = null;
    }
}
