/*
 * DialogPreference with no behaviour of its own; the dialog and saving come entirely from the base
 * class.
 */
package com.pelveza.piano;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class PitchChangePreference extends DialogPreference {

	public PitchChangePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
