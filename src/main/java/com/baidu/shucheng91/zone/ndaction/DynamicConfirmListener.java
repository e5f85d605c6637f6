/*
 * Positive button of the DynamicHandler prompt. It first runs the DynamicNdAction confirm step
 * with the action's WebView, then dismisses the dialog.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

final class DynamicConfirmListener implements DialogInterface.OnClickListener {

	final DynamicHandler handler;
	
	DynamicConfirmListener(DynamicHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		DynamicNdAction.handleConfirm(handler.action, handler.action.webView);
		dialogInterface.dismiss();
	}
	
}
