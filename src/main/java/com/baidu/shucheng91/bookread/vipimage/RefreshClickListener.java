/*
 * Click listener that calls the viewer's refreshState, the same call the next-chapter handler
 * makes before choosing a branch.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final VipImage vipImage;

    RefreshClickListener(VipImage vipimage) {
        vipImage = vipimage;
    }

    @Override
    public final void onClick(View view) {
        vipImage.refreshState();
    }
}
