/*
 * Fixes the notice panel's size once, after its first layout pass. The listener removes itself,
 * copies the panel's measured width and height into its LinearLayout params, and switches the root
 * to wrap its content. NoticeFlipper registers it in its constructor, and it reads that object's
 * panel and rootView fields.
 */
package com.fenlatra.lite.widget.flipper;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NoticeFlipper owner;

    LayoutListener(NoticeFlipper owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        if (owner.panel != null && owner.rootView != null) {
            ViewTreeObserver observer = owner.panel.getViewTreeObserver();
            // Removed first because the resizing below triggers another layout pass, which would
            // otherwise call this method again.
            observer.removeGlobalOnLayoutListener(this);

            // Pin the panel to its first measured size, then let the root wrap it.
            int panelWidth = owner.panel.getMeasuredWidth();
            int panelHeight = owner.panel.getMeasuredHeight();
            LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) owner.panel.getLayoutParams();
            panelParams.width = panelWidth;
            panelParams.height = panelHeight;
            owner.panel.setLayoutParams(panelParams);

            ViewGroup.LayoutParams rootParams = owner.rootView.getLayoutParams();
            rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            owner.rootView.setLayoutParams(rootParams);
        }
    }
}
