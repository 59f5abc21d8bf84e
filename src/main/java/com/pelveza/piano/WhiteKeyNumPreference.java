/*
 * Dialog preference for the number of white keys, stored as an int under a resource key with 10 as
 * the default. Each opening rereads the stored count, shows it, wires increment and decrement
 * listeners, and disables the button that would pass MIN_WHITE_KEYS or MAX_WHITE_KEYS. It then
 * adds a WhiteKeyView preview sized to the count. The listeners receive this preference, and only
 * a positive close commits whiteKeyNum.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WhiteKeyNumPreference extends DialogPreference {
	/**
	 * Bounds on the white-key count. They are used below to disable the increase or decrease
	 * button.
	 */
	static int MIN_WHITE_KEYS = 7;
	static int MAX_WHITE_KEYS = 13;
	private static double semitoneRatio = 1.05946309;

	/**
	 * Static and shared by every instance; init overwrites both on each construction.
	 */
	private static SharedPreferences prefs;
	private static String whiteKeyNumKey;

	TextView valueText;
	Button increaseButton, decreaseButton;
	Context context;
	int whiteKeyNum;
	WhiteKeyView keyboardPreview;

	public WhiteKeyNumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WhiteKeyNumPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		Resources res = this.context.getResources();
		whiteKeyNumKey = res.getString(R.string.pref_key_white_key_num);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		whiteKeyNum = prefs.getInt(whiteKeyNumKey, 10);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout view = (LinearLayout) View.inflate(context, R.layout.white_key_num_preference, null);
		valueText = (TextView) view.findViewById(R.id.whiteKeyNumText);
		// Rereading on each opening drops any count left over from a cancelled dialog.
		whiteKeyNum = prefs.getInt(whiteKeyNumKey, 10);
		valueText.setText("" + whiteKeyNum);
		increaseButton = (Button) view.findViewById(R.id.whiteKeyNumUpButton);
		increaseButton.setOnClickListener(new IncrementKeyCountListener(this));
		decreaseButton = (Button) view.findViewById(R.id.whiteKeyNumDownButton);
		decreaseButton.setOnClickListener(new DecrementKeyCountListener(this));
		// For example, 7 disables decrease, 13 disables increase, and 10 leaves both enabled.
		if (whiteKeyNum <= WhiteKeyNumPreference.MIN_WHITE_KEYS) {
			decreaseButton.setEnabled(false);
		} else if (whiteKeyNum >= WhiteKeyNumPreference.MAX_WHITE_KEYS) {
			increaseButton.setEnabled(false);
		}
		// A new preview is built for each dialog and receives this preference along with the
		// context.
		keyboardPreview = new WhiteKeyView(this, context);
		keyboardPreview.setKeyCount(whiteKeyNum);
		view.addView(keyboardPreview);
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only the OK result saves the count, committed synchronously.
		if (positiveResult) {
			Editor editor = prefs.edit();
			editor.putInt(whiteKeyNumKey, whiteKeyNum);
			editor.commit();
		}
		super.onDialogClosed(positiveResult);
	}
}
