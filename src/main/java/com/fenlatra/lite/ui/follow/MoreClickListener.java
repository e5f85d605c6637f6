/*
 * Forwards taps on the "more" button to the fragment's upload menu.
 */
package com.fenlatra.lite.ui.follow;

import android.view.View;

/**
 * The "more" button opens the upload menu (local import / Wi-Fi transfer) below itself.
 */
final class MoreClickListener implements View.OnClickListener {
    final FollowFragment fragment;

    MoreClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The tapped view is passed on as the anchor for the menu.
        fragment.showUploadMenu(v);
    }
}
