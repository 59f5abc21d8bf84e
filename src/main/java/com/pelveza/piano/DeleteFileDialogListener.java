/*
 * Dialog button handler that deletes the current song's project file from Recording.baseDir and
 * reports the outcome in a toast; the delete is attempted whichever button was pressed.
 */
package com.pelveza.piano;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class DeleteFileDialogListener implements
		DialogInterface.OnClickListener {

	private FileChoiceListener holder;

	DeleteFileDialogListener(FileChoiceListener holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		// Remove xPiano file
		File targetFile = new File(Recording.baseDir + "/"
				+ holder.activity.songName + ".xpiano.txt");
		boolean result = targetFile.delete();
		if (result) {
			String successMessage = String.format(
					holder.activity.getString(2131230735),
					holder.activity.songName);
			Toast.makeText(holder.activity, successMessage,
					Toast.LENGTH_SHORT).show();

			// Remove MIDI file
			File midiFile = new File(Recording.baseDir + "/"
					+ holder.activity.songName + ".mid");
			// Only reached once the project file is gone; the result of deleting the MIDI copy is
			// ignored, so a missing .mid file produces no message.
			midiFile.delete();
		} else {
			Toast.makeText(holder.activity,
					holder.activity.getString(2131230737),
					Toast.LENGTH_SHORT).show();
		}
	}

}
