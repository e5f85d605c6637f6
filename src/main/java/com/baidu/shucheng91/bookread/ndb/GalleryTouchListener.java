/*
 * Touch listener that reattaches the item-selected listener to the gallery when a touch goes down,
 * after SeekBarChangeListener has detached it for a seek bar drag. It never consumes the event.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

final class GalleryTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final AdapterView.OnItemSelectedListener listener;

    GalleryTouchListener(final MagazineActivity activity, final Gallery gallery, final AdapterView.OnItemSelectedListener listener) {
        this.activity = activity;
        this.gallery = gallery;
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            // Restores only when no listener is set, so an existing one is not replaced on each
            // touch-down.
            if(this.gallery.getOnItemSelectedListener() == null){
                this.gallery.setOnItemSelectedListener(listener);
            }
        }
        return Boolean.FALSE;
    }
}
