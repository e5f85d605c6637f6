/*
 * Ends the owning VipImage when the view it listens to is clicked, by calling finish on the stored
 * reference.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final VipImage owner;

    FinishClickListener(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void onClick(View paramView) {
        owner.finish();
    }
}
