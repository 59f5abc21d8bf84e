/*
 * Click handler that calls stop on the active keyboard's practice object, picking the legacy or
 * current keyboard by legacyDevice.
 */
package com.pelveza.piano;

import android.view.View;

final class PlaybackResetClickListener implements View.OnClickListener {

	private Main activity;

	PlaybackResetClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.legacyDevice) {
			activity.keyboardOld.keyboardViewOld.practice.stop();
		} else {
			activity.keyboard.keyboardView.practiceOverlay.stop();
		}
	}

}
