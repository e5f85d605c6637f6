/*
 * Click handler for the source-URL jump button: when the detail page runs in its own
 * ShopDetailActivity, it returns RESULT_OK and finishes that activity. In any other host, or with
 * no activity, the click does nothing.
 */
package com.fenlatra.lite.ui.shop;

import android.app.Activity;
import android.view.View;

final class SourceUrlClickListener implements View.OnClickListener
{
    final ShopDetailWebSetupRunnable parent;
    
    SourceUrlClickListener(final ShopDetailWebSetupRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onClick(final View view) {
        final Activity activity = this.parent.fragment.getActivity();
        if (activity != null && activity instanceof ShopDetailActivity) {
            activity.setResult(-1);
            activity.finish();
        }
    }
}
