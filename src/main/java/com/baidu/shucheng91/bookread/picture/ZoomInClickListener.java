package com.baidu.shucheng91.bookread.picture;

import android.view.View;

import com.baidu.shucheng91.AdaptConfig;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.melmemex.zhuishu.R;

/**
 * Zooms the middle page in by one step when clicked, first cancelling any pending auto-hide of the
 * controls.
 */
final class ZoomInClickListener implements View.OnClickListener {
    
    final ViewImage image;
    
    ZoomInClickListener(ViewImage image) {
        this.image = image;
    }

    @Override
    public final void onClick(View v) {
        image.handler.removeCallbacks(image.hideControlsTask);
        // zoomIn returns false at its limit, and only a successful step lowers scaleStep, which
        // ZoomHandler replays as -scaleStep zoomIns. The limit toast shows only under a particular
        // AdaptConfig setting, and the page is refreshed either way.
        if(image.pageViews[1].zoomIn()) {
            image.scaleStep--;
            Logger.debug("--zoomIn-- scaleStep:" + image.scaleStep + " ----");
        } else if(AdaptConfig.getInstance().isChinaMobileMm()) {
            ToastUtil.show(R.string.zoom_in_max_tip);
        }
        image.refreshPage();
    }
}
