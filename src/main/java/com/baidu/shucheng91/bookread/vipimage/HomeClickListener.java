/*
 * Click listener that starts MainActivity from the image viewer; the viewer itself is left
 * running.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Intent;
import android.view.View;

import com.fenlatra.lite.ui.main.MainActivity;

final class HomeClickListener implements View.OnClickListener {
    final VipImage vipImage;

    HomeClickListener(VipImage vipimage) {
        vipImage = vipimage;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(vipImage, MainActivity.class);
        // 0x20000 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing MainActivity in the
        // task is brought forward rather than a second one being stacked.
        intent.addFlags(0x20000);
        vipImage.startActivity(intent);
    }
}
