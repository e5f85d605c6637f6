/*
 * Does nothing when its dialog button is pressed: onClick is empty, so the dialog simply closes.
 */
package com.fenlatra.lite.js.ptl;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(PtlSettingAccess psa) {
        settingAccess = psa;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    private final PtlSettingAccess settingAccess;

}
