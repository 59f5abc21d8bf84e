/*
 * Each click inverts the activity's autoPlay, copies it onto the practice object of the keyboard
 * chosen by legacyDevice, and switches the button image to match.
 */
package com.pelveza.piano;

import android.view.View;

/**
 * Flips autoPlay and copies it to the active keyboard's flag.
 */
final class ToggleOptionClickListener implements View.OnClickListener {

	private Main activity;

	ToggleOptionClickListener(Main activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.autoPlay = !activity.autoPlay;
		if (activity.legacyDevice) {
			activity.keyboardOld.keyboardViewOld.practice.autoPlay = activity.autoPlay;
		} else {
			activity.keyboard.keyboardView.practiceOverlay.autoPlay = activity.autoPlay;
		}
		// The image is picked from the value just set, so it follows every toggle.
		if (activity.autoPlay) {
			activity.autoPlayButton.setImageResource(2130837512);
		} else {
			activity.autoPlayButton.setImageResource(2130837511);
		}
	}

}
