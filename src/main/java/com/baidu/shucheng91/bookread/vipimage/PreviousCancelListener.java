/*
 * Negative-button handler for the dialog raised while stepping back a chapter; it cancels the
 * dialog and does nothing else.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.DialogInterface;

final class PreviousCancelListener implements
        android.content.DialogInterface.OnClickListener {

    final PreviousImageLoader loader;

    PreviousCancelListener(PreviousImageLoader previousimageloader) {
        this.loader = previousimageloader;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
