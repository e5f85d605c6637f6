package com.baidu.shucheng91.bookread.picture;

import android.view.View;

import com.baidu.shucheng91.AdaptConfig;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.melmemex.zhuishu.R;

/**
 * Zooms the middle page out by one step when clicked, first cancelling any pending auto-hide of
 * the controls.
 */
final class ZoomOutClickListener implements View.OnClickListener {
    
    final ViewImage image;
    
    ZoomOutClickListener(ViewImage image) {
        this.image = image;
    }

    @Override
    public final void onClick(View v) {
        image.handler.removeCallbacks(image.hideControlsTask);
        // zoomOut returns false at its limit, and only a successful step raises scaleStep, which
        // ZoomHandler replays as scaleStep zoomOuts. The limit toast shows only under a particular
        // AdaptConfig setting, and the page is refreshed either way.
        if(image.pageViews[1].zoomOut()) {
            image.scaleStep++;
            Logger.debug("--zoomOut-- scaleStep:" + image.scaleStep + " ----");
        } else if(AdaptConfig.getInstance().isChinaMobileMm()) {
            ToastUtil.show(R.string.zoom_out_min_tip);
        }
        image.refreshPage();
    }
}
