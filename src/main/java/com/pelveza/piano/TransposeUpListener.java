/*
 * Raises the transpose setting by one per click, refreshing buttons, label and pitchRatio.
 */
package com.pelveza.piano;

import android.view.View;

final class TransposeUpListener implements View.OnClickListener {

	private TransposePreference preference;
	
	TransposeUpListener(TransposePreference preference) {
		
		this.preference = preference;
	}
	
	public final void onClick(View v) {
		
		preference.transpose++;
		// At 12, the ceiling, up is disabled; down always re-enables, since a step up leaves room
		// to fall.
		if (preference.transpose >= 12) {
			
			preference.upButton.setEnabled(false);
		}
		preference.downButton.setEnabled(true);
		
		preference.updateLabel();
		preference.pitchRatio = TransposePreference.semitoneRatio(preference.transpose);
	}
}
