/*
 * List-dialog handler that loads the chosen song into the active keyboard's recorder, starts its
 * practice playback and redraws. Entries below boundary are file names passed to loadFile; entries
 * from boundary on come from raw resources through loadFromRaw.
 */
package com.pelveza.piano;

import android.content.DialogInterface;

final class ItemSelectListener implements DialogInterface.OnClickListener {

	private Main activity;
	private final int boundary;
	private final String[] items;

	ItemSelectListener(Main activity, int boundary, String[] items) {
		this.activity = activity;
		this.boundary = boundary;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int itemIndex) {
		if (activity.legacyDevice) {
			// Raw entries are numbered from zero: with boundary 3 and itemIndex 5, loadFromRaw
			// receives index 2.
			if (itemIndex < boundary) {
				activity.keyboardOld.keyboardViewOld.recorder
						.loadFile(items[itemIndex]);
				activity.keyboardOld.keyboardViewOld.practice.start();
				activity.keyboardOld.keyboardViewOld.invalidate();
			} else {
				activity.keyboardOld.keyboardViewOld.recorder.loadFromRaw(
						activity, items[itemIndex], itemIndex - boundary);
				activity.keyboardOld.keyboardViewOld.practice.start();
				activity.keyboardOld.keyboardViewOld.invalidate();
			}
		} else {
			if (itemIndex < boundary) {
				activity.keyboard.keyboardView.recorder.loadFile(items[itemIndex]);
				activity.keyboard.keyboardView.practiceOverlay.start();
				activity.keyboard.keyboardView.invalidate();
			} else {
				activity.keyboard.keyboardView.recorder.loadFromRaw(activity,
						items[itemIndex], itemIndex - boundary);
				activity.keyboard.keyboardView.practiceOverlay.start();
				activity.keyboard.keyboardView.invalidate();
			}
		}
	}

}
