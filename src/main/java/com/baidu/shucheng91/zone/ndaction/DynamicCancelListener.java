/*
 * Negative button of the DynamicHandler prompt: it only cancels the dialog, so the action's
 * confirm step never runs.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

final class DynamicCancelListener implements DialogInterface.OnClickListener {

	final DynamicHandler handler;
	
	DynamicCancelListener(DynamicHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.cancel();		
	}
	
}
