/*
 * Handles a tap on a gallery item in the MagazineActivity: it jumps to that page unless it is
 * already the current one, then hides the jump layout either way.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final MagazineActivity activity;

    GalleryItemClickListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        LogUtil.debug("gallery click: " + position);
        // Tapping the page that is already current skips the jump but still closes the layout.
        if (activity.pageAdapter.currentPage != position) {
            activity.jumpToPage(position);
        }
        activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
    }
}
