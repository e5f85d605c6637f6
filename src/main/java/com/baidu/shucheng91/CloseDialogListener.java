/*
 * Dialog button listener that only dismisses the dialog it belongs to; the stored activity takes
 * no part in the click.
 */
package com.baidu.shucheng91;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    CloseDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
