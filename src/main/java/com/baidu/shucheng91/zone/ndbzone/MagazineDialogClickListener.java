/*
 * Dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.DialogInterface;

final class MagazineDialogClickListener implements DialogInterface.OnClickListener {
    final MagazineOnlineActivity activity;

    MagazineDialogClickListener(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
