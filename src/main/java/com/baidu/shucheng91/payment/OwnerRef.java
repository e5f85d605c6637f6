package com.baidu.shucheng91.payment;

import com.baidu.shucheng91.zone.manager.ZoneController;

/**
 * Holds a reference to a PaymentHandler waiting at its session step (5100); it queues itself with
 * the ZoneController, whose flush moves the payment on to its confirmation (5200).
 */
final class OwnerRef implements Runnable {
	
	final PaymentHandler owner;

	OwnerRef(PaymentHandler owner) {
		this.owner = owner;
		ZoneController.getInstance().post(this);
	}

	@Override
	public void run() {
		owner.checkPayment();
	}
}
