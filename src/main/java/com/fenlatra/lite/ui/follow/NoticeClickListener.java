/*
 * Turns a tapped notice of the flipper into an action. A notice whose content is a web address
 * opens as a detail page in the shelf container. Any other notice with text shows its title and
 * content in a dialog with one OK button.
 */
package com.fenlatra.lite.ui.follow;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenlatra.lite.dialog.LiteDialog;
import com.fenlatra.lite.response.BookInfo;
import com.melmemex.zhuishu.R;

/**
 * A tapped notice opens its link as a page of the shelf, or shows its text.
 */
final class NoticeClickListener implements com.fenlatra.lite.widget.flipper.NoticeFlipper.ItemListener {
    final FollowFragment fragment;

    NoticeClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(BookInfo.Notice notice) {
        // With no notice, or a fragment that has lost its activity, there is nothing to open and
        // no window for the dialog.
        if (notice == null || fragment.getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(notice.content) && URLUtil.isNetworkUrl(notice.content)) {
            fragment.openDetail(fragment.followContainerId, notice.content, null, null);
        } else if (!TextUtils.isEmpty(notice.content) || !TextUtils.isEmpty(notice.title)) {
            LiteDialog.Builder builder = new LiteDialog.Builder(fragment.getActivity());
            builder.setTitle(notice.title);
            builder.setMessage(notice.content);
            // TallowTipListener only dismisses the dialog, so OK simply closes it.
            builder.setButton(R.string.lite_ok, new TallowTipListener(fragment));
            builder.show();
        }
    }
}
