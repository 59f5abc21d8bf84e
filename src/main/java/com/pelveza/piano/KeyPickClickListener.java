/*
 * Tone-picker click handler: the clicked view's id is taken as the tone index, applied to the
 * active keyboard and shown on the tone button, and then the picker is hidden.
 */
package com.pelveza.piano;

import android.view.View;

final class KeyPickClickListener implements View.OnClickListener {

	private Main activity;

	KeyPickClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int newPosition = v.getId();

		if (activity.legacyDevice) {
			activity.keyboardOld.keyboardViewOld.setTone(newPosition);
		} else {
			activity.keyboard.keyboardView.setTone(newPosition);
		}

		activity.toneButton.setText(activity.toneSelect
				.getToneName(newPosition));

		activity.toneSelect.setVisibility(View.INVISIBLE);
		activity.toneSelectPanel.setVisibility(View.INVISIBLE);
		// Clearing the flag lets ShowSelectorClickListener open the picker again.
		activity.toneSelectShown = false;
	}

}
