/*
 * Global layout listener that waits until the view has a width, then removes itself and gives each
 * of three child zones a third of that width.
 */
package com.baidu.shucheng91.common.popup;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.melmemex.zhuishu.R;

/**
 * Once the text viewer's guide has its size, splits it into the three tap zones it explains
 * (previous page, menu, next page), each a third of the width. Runs once.
 */
final class TextWizardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    TextWizardLayoutListener(View view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        int width = view.getWidth();
        // A width of 0 means the view is not laid out yet; the listener stays registered and tries
        // again on the next pass.
        if (width <= 0) {
            return;
        }
        // Removed before resizing, because setLayoutParams starts another layout pass that would
        // otherwise call this again.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Integer division: a width of 1080 gives 360 per zone, and 1081 also gives 360, leaving 1
        // pixel over.
        int third = width / 3;
        int[] zones = {R.id.wizard_zone_prev, R.id.wizard_zone_menu, R.id.wizard_zone_next};
        for (int id : zones) {
            View zone = view.findViewById(id);
            // Zones missing from the layout are skipped.
            if (zone != null) {
                ViewGroup.LayoutParams lp = zone.getLayoutParams();
                lp.width = third;
                zone.setLayoutParams(lp);
            }
        }
    }
}
