/*
 * Click listener that closes the magazine activity's menu, whatever view was clicked.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;

final class MagazineClickListener implements View.OnClickListener {
    final MagazineOnlineActivity activity;

    MagazineClickListener(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        activity.closeMenu();
    }
}
