package com.pelveza.piano;

import android.view.animation.Animation;

/**
 * Moves the legacy keyboard to its final scroll position once the scroll animation ends.
 */
final class SecondaryScrollAnimListener implements
		Animation.AnimationListener {

	private Main activity;
	private final int scrollX;

	SecondaryScrollAnimListener(Main activity, int scrollX) {
		this.activity = activity;
		this.scrollX = scrollX;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only horizontal scroll is used; y is always 0.
		activity.keyboardOld.scrollTo(scrollX, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do nothing.
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Do nothing.
	}

}
