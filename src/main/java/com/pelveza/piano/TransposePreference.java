/*
 * Dialog preference for a transposition in semitones, stored as an int under a key taken from
 * resources. Construction loads eight raw samples into a SoundPool, reads the stored value and
 * derives pitchRatio from it. Each time the dialog opens it rereads the stored value, shows it,
 * and wires up/down, demo and reset listeners. Those listeners reach transpose, pitchRatio and the
 * buttons through package-visible fields. Only a positive close commits transpose; after a cancel,
 * the next opening rereads the stored value, which drops the unsaved edit.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class TransposePreference extends DialogPreference {

	/**
	 * Static and shared by every instance; each construction overwrites both with values from its
	 * context.
	 */
	private static SharedPreferences prefs;
	private static String transposeKey;
	/**
	 * About the twelfth root of 2, so twelve steps multiply to roughly 2, one octave.
	 */
	private static double SEMITONE_RATIO = 1.05946309;

	private TextView valueText;
	private Button demoButton, resetButton;
	Button upButton, downButton;
	private Context context;
	int transpose;
	float pitchRatio;
	SoundPool soundPool;
	int[] soundIds;
	boolean demoPlaying;

	public TransposePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadSounds(context);
	}

	public TransposePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadSounds(context);
	}

	/**
	 * Built by repeated multiplication or division, with float rounding. For example, 2 gives
	 * 1.05946309² ≈ 1.1225, -1 gives ≈ 0.9439 and 0 gives 1.0.
	 */
	public static float semitoneRatio(int transpose) {
		float sr = 1.0f;
		if (transpose > 0) {
			for (int i = 0; i < transpose; ++i) {
				sr *= SEMITONE_RATIO;
			}
		} else if (transpose < 0) {
			for (int i = 0; i < -transpose; ++i) {
				sr /= SEMITONE_RATIO;
			}
		}
		return sr;
	}

	/**
	 * Precondition: valueText exists, which onCreateDialogView ensures. Positive values get a plus
	 * sign: 3 shows "+3", -3 shows "-3" and 0 shows "0".
	 */
	final void updateLabel() {
		if (this.transpose == 0) {
			valueText.setText("0");
		} else if (transpose > 0) {
			valueText.setText("+" + transpose);
		} else {
			valueText.setText("" + transpose);
		}
	}

	private void loadSounds(Context context) {
		this.context = context;
		// Up to four sounds can play at once on the music stream. The eight sample ids are kept in
		// load order in soundIds.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new int[8];
		soundIds[0] = soundPool.load(this.context, R.raw.recorded16, 1);
		soundIds[1] = soundPool.load(this.context, R.raw.recorded17, 1);
		soundIds[2] = soundPool.load(this.context, R.raw.recorded18, 1);
		soundIds[3] = soundPool.load(this.context, R.raw.recorded19, 1);
		soundIds[4] = soundPool.load(this.context, R.raw.recorded20, 1);
		soundIds[5] = soundPool.load(this.context, R.raw.recorded21, 1);
		soundIds[6] = soundPool.load(this.context, R.raw.recorded22, 1);
		soundIds[7] = soundPool.load(this.context, R.raw.recorded23, 1);
		Resources res = this.context.getResources();
		transposeKey = res.getString(R.string.pref_key_transpose);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		transpose = prefs.getInt(transposeKey, 0);
		pitchRatio = semitoneRatio(transpose);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected View onCreateDialogView() {
		ScrollView view = (ScrollView) View.inflate(context, R.layout.transpose_preference, null);
		valueText = (TextView) view.findViewById(R.id.transposeText);
		// Rereading here discards any edit made in a dialog that was cancelled.
		transpose = prefs.getInt(transposeKey, 0);
		pitchRatio = semitoneRatio(transpose);
		updateLabel();
		upButton = (Button) view.findViewById(R.id.transposeUpButton);
		upButton.setOnClickListener(new TransposeUpListener(this));
		downButton = (Button) view.findViewById(R.id.transposeDownButton);
		downButton.setOnClickListener(new TransposeDownListener(this));
		// At +12 only the up button is disabled, and at -12 only the down button; between the
		// limits both stay enabled.
		if (transpose >= 12) {
			upButton.setEnabled(false);
		} else if (transpose <= -12) {
			downButton.setEnabled(false);
		}
		demoButton = (Button) view.findViewById(R.id.transposeDefaultButton);
		demoButton.setOnClickListener(new DemoClickListener(this));
		resetButton = (Button) view.findViewById(R.id.transposeResetButton);
		resetButton.setOnClickListener(new ResetTransposeClickListener(this));
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only the OK result writes transpose, committed synchronously.
		if (positiveResult) {
			Editor editor = prefs.edit();
			editor.putInt(transposeKey, transpose);
			editor.commit();
		}
		super.onDialogClosed(positiveResult);
	}
}
