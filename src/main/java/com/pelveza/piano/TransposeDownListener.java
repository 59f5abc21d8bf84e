/*
 * Lowers the transpose setting by one per click, refreshing buttons, label and pitchRatio.
 */
package com.pelveza.piano;

import android.view.View;

final class TransposeDownListener implements View.OnClickListener {

	private TransposePreference preference;
	
	TransposeDownListener(TransposePreference preference) {
		
		this.preference = preference;
	}
	
	public final void onClick(View v) {
	
		preference.transpose--;
		// At -12, the floor, down is disabled; up always re-enables, since a step down leaves room
		// to rise.
		if (preference.transpose <= -12) {
			
			preference.downButton.setEnabled(false);
		}
		preference.upButton.setEnabled(true);
		
		preference.updateLabel();
		preference.pitchRatio = TransposePreference.semitoneRatio(preference.transpose);
	}
}
