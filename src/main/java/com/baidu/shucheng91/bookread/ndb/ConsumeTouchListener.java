/*
 * Touch listener that does nothing with the event but returns true, so every touch on the view it
 * is set on is consumed.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    ConsumeTouchListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        //do nothing
        return true;
    }
}
