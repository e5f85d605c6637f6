/*
 * Click listener with an empty onClick body, so a click on its view triggers no action.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;

final class MagazineEmptyClickListener implements View.OnClickListener {
    final MagazineOnlineActivity activity;

    MagazineEmptyClickListener(MagazineOnlineActivity magazineOnlineActivity) {
        activity = magazineOnlineActivity;
    }

    @Override
    public final void onClick(View v) {
    }
}
