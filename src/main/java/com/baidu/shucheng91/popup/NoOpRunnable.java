/*
 * A Runnable that holds a popup reference and does nothing when run.
 */
package com.baidu.shucheng91.popup;

final class NoOpRunnable implements Runnable {

	final PopupBase popup;

	NoOpRunnable(PopupBase popup) {
		this.popup = popup;
	}

	public final void run() {
	}
}
