/*
 * While the jump layout is visible, a touch hides it and is consumed; when the layout is not
 * visible, the touch is passed on to other handlers.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

import com.melmemex.zhuishu.R;

final class JumpLayoutTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    JumpLayoutTouchListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (activity.findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
            // The page view's jump view is cleared only when viewHelper reports it contains the
            // page view and that view is not null.
            if(activity.viewHelper.contains(new View[]{activity.pageView})&&activity.pageView!=null){
            	activity.pageView.setJumpView(null);
            }
            return true;
        }
        return false;
    }
}
