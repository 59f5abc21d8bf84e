/*
 * On click, resets the preference's transposition to zero semitones, refreshes its label and sets
 * the pitch ratio back to 1.0.
 */
package com.pelveza.piano;

import android.view.View;

final class ResetTransposeClickListener implements View.OnClickListener {

    private TransposePreference preference;

    ResetTransposeClickListener(TransposePreference preference) {
        this.preference = preference;
    }

    public final void onClick(View v) {
        preference.transpose = 0;
        preference.updateLabel();
        preference.pitchRatio = 1.0f;
    }

}
