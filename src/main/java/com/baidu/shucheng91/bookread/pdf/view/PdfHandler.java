/*
 * Acts on reader tap messages by their codes. For the three tap zones a link under the tap is
 * tried first and, when found, replaces the zone's usual action. Messages are dropped once the
 * activity is finishing.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * Taps on the reader, posted by PdfReaderView: 3120 middle third (menu on), 3121 left third
 * (previous page), 3122 right third (next page), 3124 a tap while the menu is shown (menu off);
 * 3123 shows the menu again after a resume. A tap on a link follows the link instead, unless
 * links are switched off (ReadMode.INHIBIT).
 */
final class PdfHandler extends Handler {
    final PdfViewActivity activity;

    PdfHandler(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case 3120:
            if (!followLink()) {
                activity.showMenu();
            }
            break;
        case 3121:
            if (!followLink()) {
                turnPage(-1);
            }
            break;
        case 3122:
            if (!followLink()) {
                turnPage(1);
            }
            break;
        case 3123:
            activity.showMenu();
            break;
        case 3124:
            activity.hideMenu();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Turns one page without touching the history; steps past either end are ignored, e.g. page 0
     * with step -1 gives -1 and nothing happens.
     */
    private void turnPage(int step) {
        if (activity.readerView == null) {
            return;
        }
        int page = activity.getCurrentPage() + step;
        if (page >= 0 && page < activity.pageCount) {
            activity.readerView.setDisplayedViewIndex(page);
        }
    }

    private boolean followLink() {
        ReaderView view = activity.readerView;
        // With links switched off or no reader view, the tap falls through to its zone action.
        if (view == null || activity.readMode == PdfViewActivity.ReadMode.INHIBIT) {
            return false;
        }
        // Uses the last tap position stored by the reader view.
        LinkInfo link = view.findLinkAt(view.lastTapX, view.lastTapY);
        if (link == null) {
            return false;
        }
        if (link.isInternal()) {
            // Internal links go through jumpTo, so they are clamped and recorded in the history.
            JumpConfirmListener.jumpTo(activity, link.targetPage);
        } else if (link.uri != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.uri)));
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        // A link found under the tap always consumes it, even when it has neither a page nor an
        // address.
        return true;
    }
}
