/*
 * Positive-button handler for the next-chapter dialog: it dismisses the dialog, then calls
 * confirmNextChapter on the viewer held by the loader that created it.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.DialogInterface;

final class NextConfirmListener implements
        android.content.DialogInterface.OnClickListener {

    final NextImageLoader loader;

    NextConfirmListener(NextImageLoader nextimageloader) {
        this.loader = nextimageloader;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        VipImage.confirmNextChapter(loader.vipImage);
    }
}
