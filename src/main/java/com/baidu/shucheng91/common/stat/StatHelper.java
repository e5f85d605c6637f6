/*
 * Static forwarder that passes action codes to ActionStatistics.record, which stores each as an
 * "action=<code>" note.
 */
package com.baidu.shucheng91.common.stat;

import com.baidu.shucheng91.common.statistics.ActionStatistics;

/** Records a numbered reader action (see ActionStatistics). */
public final class StatHelper {

    private StatHelper() {
    }

    public static void onEvent(int actionCode) {
        ActionStatistics.record(actionCode);
    }
}
