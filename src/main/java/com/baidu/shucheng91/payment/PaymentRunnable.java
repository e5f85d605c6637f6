/*
 * Abstract Runnable with no members of its own; subclasses supply run.
 */
package com.baidu.shucheng91.payment;

public abstract class PaymentRunnable implements Runnable{
	
}
