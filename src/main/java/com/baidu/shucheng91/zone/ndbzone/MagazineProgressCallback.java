package com.baidu.shucheng91.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class MagazineProgressCallback extends ValueHolder {
    final MagazineOnlineActivity activity;

    MagazineProgressCallback(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onResult(Object progress) {
        // progress must be an Integer; any other type throws here.
        int pro = ((Integer) progress).intValue();
        // The layer views report 100 to toggle the menu, 10000 + n to go to page n, and any other
        // value as a menu action.
        if (pro == 100) {
            if (activity.menuState == 1) {
                activity.hideMenu();
            } else {
                activity.showMenu();
            }
        } else if (pro >= 10000) {
            // For example, 10003 goes to page index 3.
            activity.goToPage(pro - 10000);
        } else {
            activity.onMenuAction(pro);
        }
    }
}
