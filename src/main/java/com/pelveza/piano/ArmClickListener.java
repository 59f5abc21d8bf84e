/*
 * Click handler that sets the stopped flag on the practice object of whichever keyboard is active,
 * chosen by legacyDevice.
 */
package com.pelveza.piano;

import android.view.View;

final class ArmClickListener implements View.OnClickListener {

	private Main activity;

	ArmClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.legacyDevice) {
			activity.keyboardOld.keyboardViewOld.practice.stopped = true;
		} else {
			activity.keyboard.keyboardView.practiceOverlay.stopped = true;
		}
	}

}
