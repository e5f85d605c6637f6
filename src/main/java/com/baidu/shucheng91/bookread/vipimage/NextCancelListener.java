/*
 * Negative-button handler for the dialog raised while loading the next chapter; it only cancels
 * the dialog.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.DialogInterface;

final class NextCancelListener implements
        android.content.DialogInterface.OnClickListener {

    final NextImageLoader loader;

    NextCancelListener(NextImageLoader nextimageloader) {
        this.loader = nextimageloader;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
