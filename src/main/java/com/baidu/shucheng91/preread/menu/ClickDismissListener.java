/*
 * A click listener that dismisses the owning menu view, whichever view was clicked.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

final class ClickDismissListener implements android.view.View.OnClickListener {

	final PreReadMenuView owner;

	ClickDismissListener(PreReadMenuView menu) {
		this.owner = menu;
	}

	public final void onClick(View v) {
		owner.dismiss();
	}
}
