/*
 * Click handler that lowers the preference's white-key count by one, shows the new value, resizes
 * the preview and then updates which step buttons are enabled.
 */
package com.pelveza.piano;

import android.view.View;

final class DecrementKeyCountListener implements View.OnClickListener {
	
	private WhiteKeyNumPreference preference;
	
	DecrementKeyCountListener(WhiteKeyNumPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View v) {
		preference.whiteKeyNum--;
		preference.valueText.setText(String.valueOf(preference.whiteKeyNum));
		preference.keyboardPreview.setKeyCount(preference.whiteKeyNum);
		// Disabling at MIN_WHITE_KEYS stops further decrements; since the count just went down,
		// increasing is allowed again.
		if (preference.whiteKeyNum <= WhiteKeyNumPreference.MIN_WHITE_KEYS) {
			preference.decreaseButton.setEnabled(false);
		}
		preference.increaseButton.setEnabled(true);
	}
	
}
