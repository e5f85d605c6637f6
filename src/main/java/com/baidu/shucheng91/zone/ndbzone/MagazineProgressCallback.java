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
        // 100 means finished, values from 10000 on carry a chapter index, anything else is a percentage
        if (pro == 100) {
            MagazineOnlineActivity.access$1600();
            // An openMode other than 0 or 1 runs only the completion call and shows nothing.
            if (activity.openMode == 1) {
                activity.showReader();
            } else if (activity.openMode == 0) {
                activity.showDirectory();
            }
        } else if (pro >= 10000) {
            // For example, 10003 opens chapter index 3 from the chapter list.
            MagazineOnlineActivity.access$3500(activity, activity.chapterList.getChapter(pro - 10000));
        } else {
            activity.updateProgress(pro);
        }
    }
}
