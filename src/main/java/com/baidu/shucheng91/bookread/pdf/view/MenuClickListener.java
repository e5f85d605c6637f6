/*
 * Routes menu button taps by view id to the activity. The bookmark button removes the bookmark of
 * the current page, or adds one when there was none. The page number opens dialog 2100, and the
 * back/forward buttons step through pageNavigator without adding to it. The outline opens
 * PdfInfoActivity for a result, after the outline has been prepared and found to be non-empty.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Intent;
import android.view.View;

import com.baidu.shucheng91.bookread.pdf.OutlineData;
import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

/**
 * Buttons of the reader menus: back, bookmark on/off, the outline (table of contents), the page
 * number (opens the jump dialog) and back/forward through the page history.
 */
final class MenuClickListener implements View.OnClickListener {
    final PdfViewActivity activity;

    MenuClickListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            activity.finish();
        } else if (id == R.id.txt_bookmark || id == R.id.bookmark_ayout) {
            // deleteBookmark reports false when there was nothing to delete, which is when a
            // bookmark is added.
            if (!activity.deleteBookmark()) {
                PdfViewActivity.addBookmark(activity);
            }
        } else if (id == R.id.txt_content) {
            openOutline();
        } else if (id == R.id.tv_percent) {
            activity.showDialog(2100);
        } else if (id == R.id.button_backwark) {
            // back and forward give null at the end of the history, and showPage then does
            // nothing.
            Integer page = activity.pageNavigator.back();
            showPage(page);
        } else if (id == R.id.button_forware) {
            Integer page = activity.pageNavigator.forward();
            showPage(page);
        }
    }

    private void showPage(Integer page) {
        // Unlike jumpTo, no clamping is done and nothing is recorded, so history stepping does not
        // change the history.
        if (page != null && activity.readerView != null) {
            activity.readerView.setDisplayedViewIndex(page);
            activity.refreshPage(page);
            if (activity.pageSeekBar != null) {
                activity.pageSeekBar.setProgress(page);
            }
        }
    }

    private void openOutline() {
        // Prepared first because the check below reads the shared OutlineData items.
        activity.prepareOutline();
        if (OutlineData.get().items == null || OutlineData.get().items.length == 0) {
            ToastUtil.show(R.string.no_chapter);
            return;
        }
        activity.hideMenu();
        Intent intent = new Intent(activity, PdfInfoActivity.class);
        intent.putExtra("absolutePath", activity.filePath);
        // The current page is passed as "sectOffset" so the outline screen knows where the reader
        // stands.
        intent.putExtra("sectOffset", activity.getCurrentPage());
        activity.startActivityForResult(intent, 5300);
    }
}
