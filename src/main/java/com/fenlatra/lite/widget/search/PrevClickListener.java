/*
 * Sends PageListener.onPrev when the action button is tapped in its previous state. With no
 * listener set, the tap is ignored.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

final class PrevClickListener implements OnClickListener {
    final PageBar owner;

    PrevClickListener(PageBar owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onPrev();
        }
    }
}
