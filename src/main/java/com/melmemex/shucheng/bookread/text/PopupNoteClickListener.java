/*
 * Swaps the first popup for a third, centered one. Note editing ends, the current favorite is
 * cleared and popup one closes. A new popup three holding an empty LinearLayout is then shown, and
 * the text view is flagged as showing a popup and a note.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DisplayConfig;
import com.baidu.shucheng91.favorite.model.ReadRecord;

final class PopupNoteClickListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    PopupNoteClickListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        this.host.activity.textDraw.setNoteEditing(false);
        ApplicationInit.setCurrentFavorite((ReadRecord) null);
        this.host.activity.popupWindowOne.dismiss();
        this.host.activity.textDraw.setPopWndShowing(false);
        int i = DisplayConfig.getInstance().landscape ? DisplayConfig.getInstance().landscapeWidth : DisplayConfig.getInstance().portraitWidth;
        TextViewerActivity textViewerActivity = this.host.activity;
        TextViewerActivity textViewerActivity2 = this.host.activity;
        // The width is 75% of the current orientation's screen width, rounded: 1080 gives 810.5,
        // cast to 810. The height of -2 is WRAP_CONTENT.
        textViewerActivity.popupWindowThree = new PopupWindow(new LinearLayout(textViewerActivity2), (int) ((((double) i) * 0.75d) + 0.5d), -2);
        // Gravity 17 is CENTER, with offsets of 0.
        this.host.activity.popupWindowThree.showAtLocation(this.host.activity.textDraw.getRootView(), 17, 0, 0);
        this.host.activity.textDraw.setPopWndShowing(true);
        this.host.activity.textDraw.setShowNote(true);
    }
}
