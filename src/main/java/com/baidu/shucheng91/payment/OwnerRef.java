package com.baidu.shucheng91.payment;

/**
 * Holds a reference to a PaymentHandler and nothing else.
 */
final class OwnerRef {
	
	final PaymentHandler owner;

	OwnerRef(PaymentHandler owner) {
		this.owner = owner;
	}
}
