/*
 * Record button handler toggled by menuLocked. When locked it restores the buttons, stops the
 * active keyboard's recording, opens the save dialog and unlocks; otherwise it needs mounted
 * external storage and, only if the active keyboard's startRecording returns true, disables the
 * other controls, shows a toast and locks.
 */
package com.pelveza.piano;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

final class RecordClickListener implements View.OnClickListener {

	private Main activity;

	RecordClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.menuLocked) {
			activity.recordButton.setImageResource(2130837525);
			activity.practiceButton.setEnabled(true);
			// The playback buttons become enabled again only when practice mode is on, matching
			// PlayPauseClickListener.
			activity.songsButton.setEnabled(activity.practiceMode);
			activity.stopButton.setEnabled(activity.practiceMode);
			activity.pauseButton.setEnabled(activity.practiceMode);
			activity.startButton.setEnabled(activity.practiceMode);
			activity.autoPlayButton.setEnabled(activity.practiceMode);

			if (activity.legacyDevice) {
				activity.keyboardOld.keyboardViewOld.stopRecording();
			} else {
				activity.keyboard.keyboardView.stopRecording();
			}
			// The save dialog opens once the recording has stopped.
			activity.showSaveDialog();
			activity.menuLocked = false;
		} else {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(activity, 2131230737,
						Toast.LENGTH_LONG).show();
				return;
			}

			// The legacyDevice tests short-circuit so only the active keyboard's startRecording is
			// called; if it returns false nothing else changes.
			if ((activity.legacyDevice && activity.keyboardOld.keyboardViewOld
					.startRecording())
					|| (!activity.legacyDevice && activity.keyboard.keyboardView
							.startRecording())) {
				activity.recordButton.setImageResource(2130837526);
				activity.practiceButton.setEnabled(false);
				activity.songsButton.setEnabled(false);
				activity.stopButton.setEnabled(false);
				activity.pauseButton.setEnabled(false);
				activity.startButton.setEnabled(false);
				activity.autoPlayButton.setEnabled(false);

				Toast.makeText(activity, 2131230738,
						Toast.LENGTH_SHORT).show();
				activity.menuLocked = true;
			}
		}
	}

}
