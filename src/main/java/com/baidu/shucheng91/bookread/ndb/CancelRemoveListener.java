/*
 * Cancel listener that asks the EffectActivity to remove the dialog whose id was given at
 * construction, every time that dialog is cancelled.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.DialogInterface;

final class CancelRemoveListener implements DialogInterface.OnCancelListener {
    final EffectActivity activity;
	private final int dialogId;

	CancelRemoveListener(final EffectActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.removeDialog(this.dialogId);
    }
}
