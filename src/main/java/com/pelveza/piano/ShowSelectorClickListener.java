/*
 * Click handler that opens the tone picker unless it is already open or the active keyboard
 * reports busy; it shows the panel and picker, marks the keyboard's current tone, refreshes, and
 * sets toneSelectShown, which KeyPickClickListener clears.
 */
package com.pelveza.piano;

import android.view.View;

final class ShowSelectorClickListener implements View.OnClickListener {

	private Main activity;

	ShowSelectorClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.legacyDevice) {
			if (activity.toneSelectShown
					|| activity.keyboardOld.keyboardViewOld.isBusy()) {
				return;
			}
			activity.toneSelectPanel.setVisibility(View.VISIBLE);
			activity.toneSelect.setVisibility(View.VISIBLE);
			// The selection is set before refresh so the redrawn picker shows the keyboard's
			// current tone.
			activity.toneSelect
					.setSelectedTone(activity.keyboardOld.keyboardViewOld
							.getTone());
			activity.toneSelect.refresh();
			activity.toneSelectShown = true;
		} else {
			if (activity.toneSelectShown || activity.keyboard.keyboardView.isBusy()) {
				return;
			}
			activity.toneSelectPanel.setVisibility(View.VISIBLE);
			activity.toneSelect.setVisibility(View.VISIBLE);
			activity.toneSelect.setSelectedTone(activity.keyboard.keyboardView
					.getTone());
			activity.toneSelect.refresh();
			activity.toneSelectShown = true;
		}
	}

}
