/*
 * Wraps a recharge action as a Runnable that posts itself to the zone controller in its
 * constructor, so creating one is enough to queue it; run later passes the held action to
 * startRecharge.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.zone.manager.ZoneController;

/**
 * The recharge that waits for the zone session: it queues itself with the ZoneController and
 * starts the recharge of its action when the controller flushes.
 */
final class RechargeLoginHolder implements Runnable {

	final RechargePandaCoinNdAction action;

	RechargeLoginHolder(RechargePandaCoinNdAction action) {
		this.action = action;
		ZoneController.getInstance().post(this);
	}

	@Override
	public void run() {
		RechargePandaCoinNdAction.startRecharge(action);
	}
}
