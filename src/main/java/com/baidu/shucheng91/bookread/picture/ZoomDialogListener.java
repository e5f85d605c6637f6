package com.baidu.shucheng91.bookread.picture;

import android.content.DialogInterface;

/**
 * Handles the rotate dialog. Choice 0 rotates the middle page view left and lowers rotateStep, and
 * choice 1 rotates it right and raises rotateStep; both then close the dialog. Other choices are
 * ignored and leave the dialog open. rotateStep is the net rotation that ZoomHandler later
 * replays.
 */
final class ZoomDialogListener implements DialogInterface.OnClickListener {
    
    final ViewImage image;
    
    ZoomDialogListener(ViewImage image) {
        this.image = image;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
        case 0:
            image.pageViews[1].rotateLeft();
            image.refreshPage();
            image.rotateStep--;
            dialog.dismiss();
            break;
            
        case 1:
            image.pageViews[1].rotateRight();
            image.refreshPage();
            image.rotateStep++;
            dialog.dismiss();
            break;
        }
    }
}
