/*
 * Slides the notice panel open or shut when its open or close control is tapped. Tapping
 * notice_open shows a GONE panel and animates it in from the left. Tapping notice_close hides a
 * VISIBLE panel and plays the reverse slide. Each animation lasts 300 ms, runs linearly and clears
 * itself at the end through NoticeFlipper.ClearAnimationListener.
 */
package com.fenlatra.lite.widget.flipper;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.melmemex.zhuishu.R;

final class ToggleListener implements OnClickListener {
    final NoticeFlipper owner;

    ToggleListener(NoticeFlipper owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.notice_open) {
            // Because of the visibility check, a tap on an already open panel does nothing.
            if (owner.panel != null && owner.panel.getVisibility() == View.GONE) {
                owner.panel.setVisibility(View.VISIBLE);
                // X moves from -1 to 0 times the panel's own width. For example, a 200 px panel
                // starts 200 px left of its place and slides right into it.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0
                );
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                animation.setFillAfter(false);
                animation.setAnimationListener(owner.new ClearAnimationListener(owner.panel));
                owner.panel.startAnimation(animation);
            }
        } else if (view.getId() == R.id.notice_close) {
            if (owner.panel != null && owner.panel.getVisibility() == View.VISIBLE) {
                owner.panel.setVisibility(View.GONE);
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0
                );
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300);
                animation.setFillAfter(false);
                animation.setAnimationListener(owner.new ClearAnimationListener(owner.panel));
                owner.panel.startAnimation(animation);
            }
        }
    }
}
