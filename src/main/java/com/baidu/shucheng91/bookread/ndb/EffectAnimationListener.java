/*
 * Receives EffectController callbacks for the MagazineActivity: the end of an effect finishes it
 * there, and a page turn hands the three thumbnail views to swapViews and then reloads the thumbs.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.baidu.shucheng91.bookread.ndb.effect.EffectController;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;

final class EffectAnimationListener implements EffectController.OnEffectListener {
	final MagazineActivity activity;

	EffectAnimationListener(final MagazineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEffectEnd() {
		activity.finishEffect();
	}

	@Override
	public final void onPageTurned(final int direction) {
		// Directions other than PREVIOUS and NEXT are ignored; the two cases differ only in
		// whether previousThumb or nextThumb leads the array given to swapViews.
		if (direction == EffectController.PREVIOUS) {//上一页
			activity.swapViews(new ThumbImageView[] {activity.previousThumb, activity.currentThumb, activity.nextThumb });
			activity.reloadThumbs();
		} else if (direction == EffectController.NEXT) {//下一页
			activity.swapViews(new ThumbImageView[] {activity.nextThumb, activity.currentThumb, activity.previousThumb });
			activity.reloadThumbs();
		}
	}
}
