/*
 * Click handler that toggles practice mode: the five playback buttons are enabled only while
 * practicing, the active keyboard enters or leaves practice, the practice icon and record button
 * follow, and the keyboard container is redrawn.
 */
package com.pelveza.piano;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

	private Main activity;

	PlayPauseClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.practiceMode = !activity.practiceMode;

		activity.songsButton.setEnabled(activity.practiceMode);
		activity.stopButton.setEnabled(activity.practiceMode);
		activity.pauseButton.setEnabled(activity.practiceMode);
		activity.startButton.setEnabled(activity.practiceMode);
		activity.autoPlayButton.setEnabled(activity.practiceMode);

		if (activity.practiceMode) {
			if (activity.legacyDevice) {
				activity.keyboardOld.keyboardViewOld.startPractice();
			} else {
				activity.keyboard.keyboardView.enterPracticeMode();
			}

			activity.practiceButton.setImageResource(2130837521);
			// Recording is disabled while practicing and enabled again on leaving practice, so the
			// two cannot be started together from these buttons.
			activity.recordButton.setEnabled(false);
		} else {
			if (activity.legacyDevice) {
				activity.keyboardOld.keyboardViewOld.stopPractice();
			} else {
				activity.keyboard.keyboardView.exitPracticeMode();
			}

			activity.recordButton.setEnabled(true);
			activity.practiceButton
					.setImageResource(2130837520);
			activity.recordButton.setEnabled(true);
		}

		if (activity.legacyDevice) {
			activity.keyboardOld.invalidate();
		} else {
			activity.keyboard.invalidate();
		}
	}

}
