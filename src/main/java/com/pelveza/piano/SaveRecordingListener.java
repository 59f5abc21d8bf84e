/*
 * Save-dialog handler: on the positive button it cleans the typed name, saves the active
 * keyboard's recording under the xPiano folder, optionally exports MIDI, reloads the saved file
 * into the practice player, starts it and confirms with a toast. Other buttons do nothing.
 */
package com.pelveza.piano;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

final class SaveRecordingListener implements DialogInterface.OnClickListener {

	private Main activity;
	private final EditText nameField;
	private final CheckBox midiCheckBox;

	SaveRecordingListener(Main activity, EditText nameField,
			final CheckBox midiCheckBox) {
		this.activity = activity;
		this.nameField = nameField;
		this.midiCheckBox = midiCheckBox;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			String baseDir = Environment.getExternalStorageDirectory()
					+ "/xPiano";
			String songName = nameField.getText().toString().trim();

			// Characters not allowed in file names become spaces after trimming, so "a:b" is saved
			// as "a b" and a name ending in ? ends in a space.
			songName = songName.replace("*", " ");
			songName = songName.replace("\"", " ");
			songName = songName.replace("?", " ");
			songName = songName.replace(":", " ");
			songName = songName.replace("<", " ");
			songName = songName.replace(">", " ");
			songName = songName.replace("/", " ");

			if (activity.legacyDevice) {
				activity.keyboardOld.keyboardViewOld.recorder.saveFile(baseDir,
						songName);
				// The MIDI export receives the entry of toneColors at the keyboard's current tone
				// index.
				if (midiCheckBox.isChecked())
					activity.keyboardOld.keyboardViewOld.recorder.exportMidi(
							baseDir, songName,
							activity.toneColors[activity.keyboardOld.keyboardViewOld
									.getTone()]);
				// Reloading by name puts the song just saved into practice so playback can start
				// at once.
				activity.keyboardOld.keyboardViewOld.recorder
						.loadFile(songName);
				activity.keyboardOld.keyboardViewOld.initPractice();
				activity.keyboardOld.keyboardViewOld.practice.start();
			} else {
				activity.keyboard.keyboardView.recorder.saveFile(baseDir, songName);
				if (midiCheckBox.isChecked())
					activity.keyboard.keyboardView.recorder.exportMidi(baseDir,
							songName,
							activity.toneColors[activity.keyboard.keyboardView
									.getTone()]);
				activity.keyboard.keyboardView.recorder.loadFile(songName);
				// Unlike the legacy branch, the practice object is set up through
				// ensurePracticeOverlay before start is called.
				activity.keyboard.keyboardView.ensurePracticeOverlay();
				activity.keyboard.keyboardView.practiceOverlay.start();
			}

			String successMessage = String.format(
					activity.getResources().getString(2131230731),
					songName);

			Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show();
		}
	}

}
