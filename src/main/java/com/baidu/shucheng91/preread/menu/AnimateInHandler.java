/*
 * Any message, whatever its content, runs the entry sequence of the owning menu view. The menu
 * layout, tab bar and swipe target are each made visible and then animated: the menu slides down
 * in, reporting to a SlideAnimationListener built with menuState, the tab bar slides up in, and
 * the swipe target plays the owner's swipe-in animation. The tab bar and swipe target clear their
 * animations when done.
 */
package com.baidu.shucheng91.preread.menu;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.baidu.shucheng91.popup.anim.ClearAnimationListener;

final class AnimateInHandler extends Handler {

	final PreReadMenuView owner;

	AnimateInHandler(PreReadMenuView menu) {
		this.owner = menu;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.menuLayout.setVisibility(View.VISIBLE);
		Animation anim = PreReadMenuView.createSlideDownInAnimation();
		anim.setAnimationListener(owner.new SlideAnimationListener(owner.menuLayout, owner.menuState));
		owner.menuLayout.startAnimation(anim);
		owner.tabBar.setVisibility(View.VISIBLE);
		anim = PreReadMenuView.createSlideUpInAnimation();
		anim.setAnimationListener(new ClearAnimationListener(owner.tabBar));
		owner.tabBar.startAnimation(anim);
		owner.swipeTarget.setVisibility(View.VISIBLE);
		anim = PreReadMenuView.createSwipeInAnimation();
		anim.setAnimationListener(new ClearAnimationListener(owner.swipeTarget));
		owner.swipeTarget.startAnimation(anim);
	}
}
