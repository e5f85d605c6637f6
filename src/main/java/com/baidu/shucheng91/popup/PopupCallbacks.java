/*
 * Declares the callback a popup uses to report it was dismissed.
 */
package com.baidu.shucheng91.popup;

public interface PopupCallbacks {

	public interface OnDismissListener {

		public void onDismiss();
	}
}
