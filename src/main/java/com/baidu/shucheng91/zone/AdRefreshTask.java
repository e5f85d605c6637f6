/*
 * Timer task that starts an ad refresh when AdManager's scheduled delay runs out.
 */
package com.baidu.shucheng91.zone;

import java.util.TimerTask;

final class AdRefreshTask extends TimerTask {
    public final void run() {
        AdManager.refreshAds();
    }
}
