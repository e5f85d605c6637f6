/*
 * Positive-button handler for the previous-chapter dialog: it dismisses the dialog, then calls
 * confirmPreviousChapter on the viewer held by the loader that built it.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.DialogInterface;

final class PreviousConfirmListener implements
        android.content.DialogInterface.OnClickListener {

    final PreviousImageLoader loader;

    PreviousConfirmListener(PreviousImageLoader previousimageloader) {
        this.loader = previousimageloader;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        VipImage.confirmPreviousChapter(loader.vipImage);
    }
}
