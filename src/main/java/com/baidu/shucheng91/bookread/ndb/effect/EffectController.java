package com.baidu.shucheng91.bookread.ndb.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;

/**
 * Runs the page-turn effect between two page views: none (the new page just replaces the old),
 * slide (the old page slides out as the new one slides in) or flip (the old page folds to its
 * edge, then the new one unfolds). When the turn is done the listener hears onPageTurned with the
 * direction ({@link #PREVIOUS} or {@link #NEXT}) and then onEffectEnd.
 */
public class EffectController {

	public static final int PREVIOUS = 2000;
	public static final int NEXT = 2001;

	private static final long DURATION = 350L;

	public interface OnEffectListener {
		void onEffectEnd();

		void onPageTurned(int direction);
	}

	private final OnEffectListener listener;
	private int effect = MagazineSettings.EFFECT_FLIP;
	private boolean running;

	public EffectController(OnEffectListener listener) {
		this.listener = listener;
	}

	/** One of MagazineSettings.EFFECT_NONE, EFFECT_SLIDE, EFFECT_FLIP. */
	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getEffect() {
		return effect;
	}

	public boolean isRunning() {
		return running;
	}

	/** Turns from the shown page to the page in to; false while a turn is still running. */
	public boolean turn(final int direction, final View from, final View to) {
		if (running) {
			return false;
		}
		if (effect == MagazineSettings.EFFECT_NONE || from == null || to == null) {
			if (to != null) {
				to.setVisibility(View.VISIBLE);
			}
			if (from != null) {
				from.setVisibility(View.GONE);
			}
			listener.onPageTurned(direction);
			listener.onEffectEnd();
			return true;
		}
		running = true;
		float sign = direction == NEXT ? 1f : -1f;
		Animation out;
		Animation in = pageIn(effect, direction == NEXT);
		if (effect == MagazineSettings.EFFECT_SLIDE) {
			out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -sign,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			out.setDuration(DURATION);
		} else {
			float pivot = direction == NEXT ? 0f : 1f;
			out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivot,
					Animation.RELATIVE_TO_SELF, 0.5f);
			out.setDuration(DURATION / 2);
			in.setDuration(DURATION / 2);
			in.setStartOffset(DURATION / 2);
		}
		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				from.clearAnimation();
				from.setVisibility(View.GONE);
				running = false;
				listener.onPageTurned(direction);
				listener.onEffectEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		out.setFillAfter(true);
		to.setVisibility(View.VISIBLE);
		to.bringToFront();
		from.startAnimation(out);
		to.startAnimation(in);
		return true;
	}

	/**
	 * The new page's half of a turn: slide (in from the side it comes from) or flip (unfolding
	 * from its edge), over the whole turn's duration.
	 */
	public static Animation pageIn(int effect, boolean forward) {
		Animation in = effect == MagazineSettings.EFFECT_SLIDE
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, forward ? 1f : -1f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
				: new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, forward ? 1f : 0f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(DURATION);
		return in;
	}
}
