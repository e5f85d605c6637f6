/*
 * On a result, this value callback switches the bookmark button to its pressed icon and asks the
 * activity to refresh its bookmarks. The result value itself is not read.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.widget.ImageButton;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.melmemex.zhuishu.R;

final class MagazineBookmarkCallback extends ValueHolder {
    final MagazineOnlineActivity activity;

    MagazineBookmarkCallback(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onResult(Object value) {
        ((ImageButton) activity.findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.lite_icon_bookmarks_pressed);
        activity.refreshBookmarks();
    }

    @Override
    public final void onComplete() {
        // Completion adds nothing to what ValueHolder already does.
        super.onComplete();
    }
}
