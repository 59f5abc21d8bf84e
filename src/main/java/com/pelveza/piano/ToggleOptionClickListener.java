package com.pelveza.piano;

import android.view.View;

/**
 * Flips resumed and copies it to the active keyboard's flag.
 */
final class ToggleOptionClickListener implements View.OnClickListener {

	private Main activity;

	ToggleOptionClickListener(Main activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.resumed = !activity.resumed;
		if (activity.legacyDevice) {
			activity.keyboardOld.keyboardViewOld.practice.autoPlay = activity.resumed;
		} else {
			activity.keyboard.keyboardView.practiceOverlay.autoPlay = activity.resumed;
		}
		// The forward button icon reflects the new state.
		if (activity.resumed) {
			activity.forwardButton.setImageResource(2130837512);
		} else {
			activity.forwardButton.setImageResource(2130837511);
		}
	}

}
