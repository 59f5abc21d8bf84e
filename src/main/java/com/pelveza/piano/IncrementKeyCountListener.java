/*
 * Click handler that raises the preference's white-key count by one, shows the new value, resizes
 * the preview and then updates which step buttons are enabled.
 */
package com.pelveza.piano;

import android.view.View;

final class IncrementKeyCountListener implements View.OnClickListener {

	private WhiteKeyNumPreference preference;

	IncrementKeyCountListener(WhiteKeyNumPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View v) {
		preference.whiteKeyNum++;
		preference.valueText.setText(String.valueOf(preference.whiteKeyNum));
		preference.keyboardPreview.setKeyCount(preference.whiteKeyNum);
		// Disabling at MAX_WHITE_KEYS stops further increments; since the count just went up,
		// decreasing is allowed again.
		if (preference.whiteKeyNum >= WhiteKeyNumPreference.MAX_WHITE_KEYS) {
			preference.increaseButton.setEnabled(false);
		}
		preference.decreaseButton.setEnabled(true);
	}

}
