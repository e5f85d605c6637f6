/*
 * Forwards a tap on the PageBar's count text to PageListener.onCancel, and does nothing while no
 * listener is set.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

final class CancelClickListener implements OnClickListener {
    final PageBar owner;

    CancelClickListener(PageBar owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onCancel();
        }
    }
}
