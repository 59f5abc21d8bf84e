/*
 * Draws a piano of 29 white keys covering key codes 0 to 49 (four octaves plus a final C and C#),
 * turns touch points into key codes and plays them through a SoundPool. Touch methods pass points
 * through keyAt, play or stop a stream, and mark the key in the five-slot activeKeys array that
 * onDraw reads for highlighting. layoutKeys must run before drawing, as it sets all key geometry
 * and builds the shadow and grid bitmaps. applyPreferences redoes that geometry when the visible
 * key count changes and pushes derived sizes into the container. In practice mode onDraw also
 * scrolls recorded notes toward a hit line.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

final class KeyboardView extends View {
	/**
	 * Set to null by releaseSounds and recreated by applyPreferences, so most playing methods
	 * check it for null first.
	 */
	SoundPool soundPool;
	/**
	 * Sound id per key code, 50 entries; -1 means not loaded, and setTone reads soundIds[0] of -1
	 * as a tone that still has to be loaded.
	 */
	int[] soundIds;
	/**
	 * Last stream id started for each key code, so the key can be stopped later; playing the key
	 * again overwrites its entry.
	 */
	private int[] streamIds;
	/**
	 * Up to five key codes held or highlighted at once; -1 marks a free slot.
	 */
	private int[] activeKeys = new int[5];
	/**
	 * Playback rate handed to SoundPool.play, derived from the transpose preference's semitone
	 * count.
	 */
	private float transpose;
	boolean sustain;

	private boolean showNoteNames;
	private String[] noteNames;
	private TextPaint labelPaint;
	private static String visibleKeysPrefKey;
	private static String showNoteNamesPrefKey;
	private static String sustainPrefKey;
	private static String transposePrefKey;
	private boolean practiceMode;
	private boolean recording;
	private float gridHeight;
	int tone;
	private Bitmap shadowBitmap;
	private NinePatchDrawable keyShadow;
	private Paint keyFillPaint;
	private Paint separatorPaint;
	private GradientDrawable whiteKeyDrawable;
	private GradientDrawable blackKeyDrawable;
	private float keyStep;
	private float blackKeyHalfGap;
	private float topOffset;
	private Bitmap gridBitmap;
	private KeyboardContainer container;
	Recording recorder;
	boolean busy;
	private float octaveWidth;
	int viewHeight;
	private float blackKeyBoundary;
	private float touchTolerance;
	private float shadowOffset;
	private float blackKeySpan;
	float keyWidth;
	private float halfBlackKeyWidth;
	private int totalWidth;
	float blackKeyWidth;
	Context appContext;
	int viewWidth;
	private float blackKeyHeight;
	TimelinePainter practiceOverlay;
	/**
	 * Number of white keys shown across totalWidth; static, so every instance shares it, and init
	 * resets it to 10.
	 */
	static int visibleKeys = 12;
	
	public KeyboardView(Context context, KeyboardContainer container) {
		super(context);
		init(context, container);
	}

	/**
	 * Loads preference keys, drawables and paints and creates a four-stream SoundPool; no geometry
	 * is set here, so the view has zero size until layoutKeys runs.
	 */
	private void init(Context context, KeyboardContainer container) {
		Resources res = getResources();
		visibleKeysPrefKey = res.getString(R.string.prefkey_visible_keys);
		showNoteNamesPrefKey = res.getString(R.string.prefkey_show_note_names);
		sustainPrefKey = res.getString(R.string.prefkey_sound);
		transposePrefKey = res.getString(R.string.prefkey_transpose);
		visibleKeys = 10;
		this.container = container;
		appContext = context;
		// Every slot starts at -1 so setTone's loaded check sees no tone yet.
		soundIds = new int[50];
		for (int i = 0; i < 50; i++) {
			soundIds[i] = -1;
		}
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// -1 matches no tone id, so a later setTone call is not skipped as already loaded.
		tone = -1;
		
		streamIds = new int[50];
		keyShadow = (NinePatchDrawable) context.getResources().getDrawable(
				R.drawable.shadow);
		keyFillPaint = new Paint();
		keyFillPaint.setARGB(255, 32, 32, 32);
		separatorPaint = new Paint();
		separatorPaint.setARGB(255, 0, 0, 0);
		whiteKeyDrawable = (GradientDrawable) appContext.getResources()
				.getDrawable(R.drawable.whitekey_drawable);
		blackKeyDrawable = (GradientDrawable) appContext.getResources().getDrawable(
				R.drawable.blackkey_drawable);

		noteNames = appContext.getResources().getStringArray(
				R.array.note_name_array);
		labelPaint = new TextPaint();
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setDither(true);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Align.CENTER);
		
		// Marks all five slots free before any touch arrives.
		clearActiveKeys();
	}

	/**
	 * Draws one octave at the canvas origin, which onDraw shifts by octaveWidth per octave; only
	 * active keys whose code / 12 equals octave are highlighted. Order matters: highlighted white
	 * keys come first so separators and black-key bitmaps paint over them, and highlighted black
	 * keys go on top last. Unpressed black keys are just the shadow bitmap.
	 */
	private void drawOctave(Canvas canvas, int octave) {
		for (int i = 0; i < 5; i++) {
			if (activeKeys[i] / 12 == octave) {
				// Example: key 26 gives 26 / 12 = 2 and 26 % 12 = 2, so in octave 2 the D spans
				// keyWidth to 2 * keyWidth.
				switch (activeKeys[i] % 12) { // highlighted white keys
				case 0:
					whiteKeyDrawable.setBounds(0, 0, (int) keyWidth, viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 2:
					whiteKeyDrawable.setBounds((int) (keyWidth * 1), 0, (int) (keyWidth * 2), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 4:
					whiteKeyDrawable.setBounds((int) (keyWidth * 2), 0, (int) (keyWidth * 3), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 5:
					whiteKeyDrawable.setBounds((int) (keyWidth * 3), 0, (int) (keyWidth * 4), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 7:
					whiteKeyDrawable.setBounds((int) (keyWidth * 4), 0, (int) (keyWidth * 5), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 9:
					whiteKeyDrawable.setBounds((int) (keyWidth * 5), 0, (int) (keyWidth * 6), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				case 11:
					whiteKeyDrawable.setBounds((int) (keyWidth * 6), 0, (int) (keyWidth * 7), viewHeight);
					whiteKeyDrawable.draw(canvas);
					break;
				}
			}
		}
		// Eight lines give the left edge of each of the seven white keys plus the right edge of
		// the last.
		for (int i = 0; i < 8; i++) {
			canvas.drawLine(keyWidth * i, 0, keyWidth * i, viewHeight,
					separatorPaint);
		}
		// Black keys sit on white-key boundaries 1, 2, 4, 5 and 6, shifted left by shadowOffset so
		// the width shadowOffset + blackKeySpan = blackKeyWidth straddles the boundary.
		canvas.drawBitmap(shadowBitmap, keyWidth * 1 - shadowOffset, 0, null);
		canvas.drawBitmap(shadowBitmap, keyWidth * 2 - shadowOffset, 0, null);
		canvas.drawBitmap(shadowBitmap, keyWidth * 4 - shadowOffset, 0, null);
		canvas.drawBitmap(shadowBitmap, keyWidth * 5 - shadowOffset, 0, null);
		canvas.drawBitmap(shadowBitmap, keyWidth * 6 - shadowOffset, 0, null);
		for (int i = 0; i < 5; i++) {
			if (activeKeys[i] / 12 == octave) {
				switch (activeKeys[i] % 12) { // highlighted black keys
				case 1:
					blackKeyDrawable.setBounds(
							(int) (keyWidth * 1 - shadowOffset), 0,
							(int) (keyWidth * 1 + blackKeySpan),
							(int) blackKeyHeight);
					blackKeyDrawable.draw(canvas);
					break;
				case 3:
					blackKeyDrawable.setBounds(
							(int) (keyWidth * 2 - shadowOffset), 0,
							(int) (keyWidth * 2 + blackKeySpan),
							(int) blackKeyHeight);
					blackKeyDrawable.draw(canvas);
					break;
				case 6:
					blackKeyDrawable.setBounds(
							(int) (keyWidth * 4 - shadowOffset), 0,
							(int) (keyWidth * 4 + blackKeySpan),
							(int) blackKeyHeight);
					blackKeyDrawable.draw(canvas);
					break;
				case 8:
					blackKeyDrawable.setBounds(
							(int) (keyWidth * 5 - shadowOffset), 0,
							(int) (keyWidth * 5 + blackKeySpan),
							(int) blackKeyHeight);
					blackKeyDrawable.draw(canvas);
					break;
				case 10:
					blackKeyDrawable.setBounds(
							(int) (keyWidth * 6 - shadowOffset), 0,
							(int) (keyWidth * 6 + blackKeySpan),
							(int) blackKeyHeight);
					blackKeyDrawable.draw(canvas);
					break;
				}
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Turns a touch point into a key code: octave number times 12 plus the note within the octave.
	 * Above blackKeyBoundary each white key's range is split so points within touchTolerance of a
	 * black key's drawn edges pick the black key. Example with keyWidth 100: blackKeyWidth 62.5,
	 * shadowOffset 37.5, blackKeySpan 25, tolerance 12.5; x = 60 in the black band is at or past
	 * 100 - 37.5 - 12.5 = 50, giving C#, while x = 40 gives C. Codes can exceed 49; callers clamp
	 * them.
	 */
	private int keyAt(int x, int y) {
		int keyCode = 0;
		keyCode += (int) (x / octaveWidth) * 12;
		// The compound assignment casts the float remainder back to int, leaving a non-negative x
		// in the range 0 to octaveWidth.
		x %= octaveWidth;
		// blackKeyBoundary adds topOffset to viewHeight / 1.7, lower than the drawn black keys of
		// height viewHeight / 2, so the black touch band is a little taller than the keys.
		if (y >= blackKeyBoundary) { // Pressing white key
			if (x < keyWidth) {
				keyCode += 0;
			} else if (x < keyWidth * 2) {
				keyCode += 2; // D
			} else if (x < keyWidth * 3) {
				keyCode += 4; // E
			} else if (x < keyWidth * 4) {
				keyCode += 5; // F
			} else if (x < keyWidth * 5) {
				keyCode += 7; // G
			} else if (x < keyWidth * 6) {
				keyCode += 9; // A
			} else if (x < keyWidth * 7) {
				keyCode += 11; // B
			} else {
				return -1;
			}
		} else { // Pressing black key
			if (x < keyWidth) { // Range of C
				if (x >= keyWidth - shadowOffset - touchTolerance) {
					keyCode += 1; // C#
				} else {
					keyCode += 0;
				}
			} else if (x < keyWidth * 2) { // Range of D
				// Up to keyWidth + blackKeySpan + touchTolerance is the right part of C# plus
				// tolerance, 137.5 with keyWidth 100.
				if (x <= keyWidth * 1 + blackKeySpan + touchTolerance) {
					keyCode += 1; // C#
				} else if (x >= keyWidth * 2 - shadowOffset - touchTolerance) {
					keyCode += 3; // D#
				} else {
					keyCode += 2; // D
				}
			} else if (x < keyWidth * 3) { // Range of E
				if (x <= keyWidth * 2 + blackKeySpan + touchTolerance) {
					keyCode += 3; // D#
				} else {
					keyCode += 4; // E
				}
			} else if (x < keyWidth * 4) { // Range of F
				if (x >= keyWidth * 4 - shadowOffset - touchTolerance) {
					keyCode += 6; // F#
				} else {
					keyCode += 5; // F
				}
			} else if (x < keyWidth * 5) { // Range of G
				if (x <= keyWidth * 4 + blackKeySpan + touchTolerance) {
					keyCode += 6; // F#
				} else if (x >= keyWidth * 5 - shadowOffset - touchTolerance) {
					keyCode += 8; // G#
				} else {
					keyCode += 7; // G
				}
			} else if (x < keyWidth * 6) { // Range of A
				if (x <= keyWidth * 5 + blackKeySpan + touchTolerance) {
					keyCode += 8; // G#
				} else if (x >= keyWidth * 6 - shadowOffset - touchTolerance) {
					keyCode += 10; // A#
				} else {
					keyCode += 9; // A
				}
			} else if (x < keyWidth * 7) { // Range of B
				if (x <= keyWidth * 6 + blackKeySpan + touchTolerance) {
					keyCode += 10; // A#
				} else {
					keyCode += 11; // B
				}
			} else {
				return -1;
			}
		}
		return keyCode;
	}

	/**
	 * Rereads the preferences and reapplies them. Resetting tone to -1 means setTone's
	 * already-loaded test cannot skip a stored id of 0 to 11, so sounds are reloaded unless busy.
	 * Geometry is only recomputed when viewHeight > 0, meaning layoutKeys has run; otherwise
	 * visibleKeys is just stored for layoutKeys. blackKeyHeight, topOffset and the grid bitmap
	 * stay as layoutKeys set them.
	 */
	public final void applyPreferences() {
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			// A new pool holds no sounds, so every id is marked unloaded.
			for (int i = 0; i < 50; i++) {
				soundIds[i] = -1;
			}
		}
		tone = -1;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		transpose = TransposePreference.semitoneRatio(prefs
				.getInt(transposePrefKey, 0));
		sustain = prefs.getBoolean(sustainPrefKey, true);
		showNoteNames = prefs.getBoolean(showNoteNamesPrefKey, false);
		int visible = prefs.getInt(visibleKeysPrefKey, 10);

		if (viewHeight > 0) {
			visibleKeys = visible;
			// totalWidth and visibleKeys are both int, so the division truncates before widening:
			// 1085 / 10 gives keyWidth 108.
			keyWidth = totalWidth / visibleKeys;
			octaveWidth = 7 * keyWidth;
			blackKeyWidth = keyWidth / 1.6f;
			halfBlackKeyWidth = blackKeyWidth / 2;
			shadowOffset = blackKeyWidth * 0.6f;
			blackKeySpan = blackKeyWidth * 0.4f;
			touchTolerance = blackKeyWidth * 0.2f;
			// 29 white keys in all: four octaves of seven plus the final C.
			viewWidth = (int) (29 * keyWidth);
			shadowBitmap = Bitmap.createBitmap((int) blackKeyWidth,
					(int) blackKeyHeight, Bitmap.Config.ARGB_8888);
			Canvas shadowCanvas = new Canvas(shadowBitmap);
			this.keyShadow.setBounds(0, 0, (int) blackKeyWidth,
					(int) blackKeyHeight);
			keyShadow.draw(shadowCanvas);
			labelPaint.setTextSize(keyWidth / 3);
			setMeasuredDimension(viewWidth, viewHeight);
			// Derived container values; keyWidth 108 gives stepSize 108 / 6 + 1 = 19 and
			// flingVelocity 9, scale maps the keyboard width onto contentWidth, and highlightWidth
			// is the visible key span at that scale plus 2.
			container.keyWidth = (int) container.keyboardView.keyWidth;
			container.stepSize = (int) (container.keyboardView.keyWidth / 6) + 1;
			container.flingVelocity = container.stepSize / 2;
			container.scale = (float) container.contentWidth
					/ container.keyboardView.viewWidth;
			container.highlightWidth = (int) (container.contentWidth
					* KeyboardView.visibleKeys * container.keyboardView.keyWidth / container.keyboardView.viewWidth) + 2;
			// The overlay's bitmaps depend on key sizes, so they are rebuilt after a change.
			if (practiceOverlay != null) {
				practiceOverlay.createBitmaps();
			}
		} else {
			visibleKeys = visible;
		}
		setTone(prefs.getInt("PREF_KEY_TONE", 0));
	}

	/**
	 * Stops the last stream of keyCode without freeing its activeKeys slot; keyCode must be 0 to
	 * 49.
	 */
	final void stopSound(int keyCode) {
		if (soundPool != null) {
			soundPool.stop(streamIds[keyCode]);
		}
	}

	/**
	 * Plays the key under a point, recording it first when recording is on. Unlike startNote it
	 * does not skip keys already held, so repeated calls retrigger the note and can fill several
	 * slots with the same code.
	 */
	final void playNote(int x, int y) {
		if (soundPool != null) {
			int keyCode = keyAt(x, y);
			// keyAt can yield codes above 49 at the far right; clamping keeps them inside the
			// 50-entry arrays.
			if (keyCode >= 50) {
				keyCode = 50 - 1;
			}
			if (keyCode >= 0) {
				if (recording) {
					recorder.recordKey(keyCode);
				}
				int streamId = soundPool.play(soundIds[keyCode], 1, 1, 1, 0,
						transpose);
				// The stream id is only stored when a free slot exists; with all five slots taken
				// the note plays but is not tracked for stopping by key.
				for (int i = 0; i < 5; i++) {
					if (activeKeys[i] < 0) {
						streamIds[keyCode] = streamId;
						activeKeys[i] = keyCode;
						return;
					}
				}
			}
		}
	}

	/**
	 * Sets all geometry and must precede the first draw and touch: visibleKeys white keys share
	 * totalKeyWidth, measuredHeight is the key height, keyHeight is both the keys' offset from the
	 * top and the grid's height, and width is the grid bitmap's width. The grid is a miniature of
	 * all 29 keys drawn once into gridBitmap for drawGrid.
	 */
	public final void layoutKeys(int totalKeyWidth, int measuredHeight,
			int keyHeight, int width) {
		totalWidth = totalKeyWidth;
		topOffset = keyHeight;
		viewHeight = measuredHeight;
		keyWidth = totalWidth / visibleKeys;
		octaveWidth = 7 * keyWidth;
		blackKeyWidth = keyWidth / 1.6f;
		halfBlackKeyWidth = blackKeyWidth / 2;
		shadowOffset = blackKeyWidth * 0.6f;
		blackKeySpan = blackKeyWidth * 0.4f;
		touchTolerance = blackKeyWidth * 0.2f;
		blackKeyHeight = viewHeight / 2f;
		// Black-key touch band used by keyAt.
		blackKeyBoundary = topOffset + viewHeight / 1.7f;
		viewWidth = (int) (29 * keyWidth);
		// One grid cell per white key; blackKeyHalfGap makes each miniature black key 1/1.8 of a
		// cell wide.
		keyStep = (float) width / 29;
		blackKeyHalfGap = keyStep / 1.8f / 2;
		gridHeight = (float) keyHeight / 1.8f;
		shadowBitmap = Bitmap.createBitmap((int) blackKeyWidth,
				(int) blackKeyHeight, Bitmap.Config.ARGB_8888);
		Canvas shadowCanvas = new Canvas(shadowBitmap);
		this.keyShadow.setBounds(0, 0, (int) blackKeyWidth,
				(int) blackKeyHeight);
		keyShadow.draw(shadowCanvas);

		gridBitmap = Bitmap.createBitmap(width, keyHeight,
				Bitmap.Config.ARGB_8888);
		Canvas gridCanvas = new Canvas(gridBitmap);
		// 30 lines bound the 29 cells.
		for (int i = 0; i < 30; i++) {
			gridCanvas.drawLine(i * keyStep, 0, i * keyStep, topOffset,
					separatorPaint);
		}
		// Miniature black keys centred on boundaries 1, 2, 4, 5, 6 and each of those plus
		// multiples of 7, ending at 29 for the last C#.
		gridCanvas.drawRect(keyStep - blackKeyHalfGap, 0, keyStep + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 2 - blackKeyHalfGap, 0, keyStep * 2	+ blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 4 - blackKeyHalfGap, 0, keyStep * 4 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 5 - blackKeyHalfGap, 0, keyStep * 5 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 6 - blackKeyHalfGap, 0, keyStep * 6 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 8 - blackKeyHalfGap, 0, keyStep * 8 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 9 - blackKeyHalfGap, 0, keyStep * 9 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 11 - blackKeyHalfGap, 0, keyStep * 11	+ blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 12 - blackKeyHalfGap, 0, keyStep * 12 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 13 - blackKeyHalfGap, 0, keyStep * 13 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 15 - blackKeyHalfGap, 0, keyStep * 15 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 16 - blackKeyHalfGap, 0, keyStep * 16 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 18 - blackKeyHalfGap, 0, keyStep * 18 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 19 - blackKeyHalfGap, 0, keyStep * 19 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 20 - blackKeyHalfGap, 0, keyStep * 20 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 22 - blackKeyHalfGap, 0, keyStep * 22 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 23 - blackKeyHalfGap, 0, keyStep * 23 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 25 - blackKeyHalfGap, 0, keyStep * 25 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 26 - blackKeyHalfGap, 0, keyStep * 26 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 27 - blackKeyHalfGap, 0, keyStep * 27 + blackKeyHalfGap, gridHeight, keyFillPaint);
		gridCanvas.drawRect(keyStep * 29 - blackKeyHalfGap, 0, keyStep * 29 + blackKeyHalfGap, gridHeight, keyFillPaint);
		
		Paint circlePaint = new Paint();
		circlePaint.setARGB(255,32,32,128);
		circlePaint.setAntiAlias(true);
		circlePaint.setDither(true);
		
		// Marker in the middle of cell 14, the C starting the third octave, placed below the
		// miniature black keys since 0.8 * keyHeight exceeds gridHeight.
		gridCanvas.drawCircle(keyStep*14+keyStep/2, keyHeight*.8f, keyStep/3.5f, circlePaint);

		labelPaint.setTextSize(keyWidth / 3);

		if (practiceOverlay != null) {
			practiceOverlay.createBitmaps();
		}

		setMeasuredDimension(viewWidth, measuredHeight);
	}

	/**
	 * Needs layoutKeys to have built gridBitmap first.
	 */
	final void drawGrid(Canvas canvas) {
		canvas.drawBitmap(gridBitmap, 0, 0, null);
	}

	/**
	 * Draws the keys shifted down by topOffset, then optional note names, then the practice
	 * overlay on top. Each translate moves one octave, so after the third the origin sits at white
	 * key 21.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(0, topOffset);
		drawOctave(canvas, 0);
		canvas.translate(octaveWidth, 0);
		drawOctave(canvas, 1);
		canvas.translate(octaveWidth, 0);
		drawOctave(canvas, 2);
		canvas.translate(octaveWidth, 0);
		// Code 48 is the extra C at white key 28; drawOctave(3) skips it because 48 / 12 is 4, and
		// drawing it before that call lets the separator paint over its edge.
		for (int i = 0; i < 5; i++) { // Draw highlighted C
			if (activeKeys[i] == 48) { // Highlight C
				whiteKeyDrawable.setBounds((int) (keyWidth * 7), 0,
						(int) (keyWidth * 8), viewHeight);
				whiteKeyDrawable.draw(canvas);
				break;
			}
		}
		drawOctave(canvas, 3);
		canvas.drawBitmap(shadowBitmap, (int) (keyWidth * 8 - shadowOffset), 0,
				null); // Draw end shadow
		// Code 49 is the C# after the extra C, one key further right.
		for (int i = 0; i < 5; i++) { // Draw highlighted C#
			if (activeKeys[i] == 49) { // Highlight C#
				blackKeyDrawable.setBounds((int) (keyWidth * 8 - shadowOffset),
						0, (int) (keyWidth * 8 + blackKeySpan),
						(int) blackKeyHeight);
				blackKeyDrawable.draw(canvas);
			}
		}
		canvas.restore();
		if (this.showNoteNames) {
			canvas.save();
			// Names sit a tenth of viewHeight above the bottom; noteNames[i % 7] repeats every
			// seven white keys, so the array needs at least seven entries.
			canvas.translate(0, viewHeight - viewHeight / 10);
			for (int i = 0; i < 29; i++) { // Print key names
				canvas.drawText(noteNames[i % 7], keyWidth * i + keyWidth / 2,
						0, labelPaint);
			}
			canvas.restore();
		}
		if (practiceMode) {
			TimelinePainter overlay = practiceOverlay;
			canvas.save();
			canvas.translate(0, overlay.keyboard.topOffset);
			// The overlay fills laneHeight below the top offset and is clipped to it.
			canvas.clipRect(0, 0, overlay.keyboard.viewWidth, overlay.laneHeight);
			canvas.drawColor(overlay.overlayColor);
			for (int i = 0; i < 29; i++) { // Lane separators
				canvas.drawLine(overlay.keyboard.keyWidth * i, 0,
						overlay.keyboard.keyWidth * i, overlay.laneHeight,
						overlay.blackPaint);
			}
			canvas.drawLine(0, overlay.laneHeight, overlay.keyboard.viewWidth,
					overlay.laneHeight, overlay.whitePaint);
			canvas.drawLine(0, overlay.hitLineY, overlay.keyboard.viewWidth,
					overlay.hitLineY, overlay.redPaint);
			// elapsed only advances while running, so a paused overlay keeps showing the same
			// frame.
			if (overlay.running) {
				overlay.elapsed = (int) (System.currentTimeMillis() - overlay.startTime);
			}
			if (overlay.keyboard.recorder.getName() != null) {
				// Adding the container's scroll keeps the text at the visible left edge.
				canvas.drawText(overlay.keyboard.recorder.getName(),
						overlay.keyboard.container.getScrollX() + overlay.textOffsetX,
						overlay.textLineHeight, overlay.textPaint);
			}
			// Once stopped is set, the counter shows 0 instead of the elapsed time.
			if (overlay.stopped) {
				canvas.drawText(String.format("0 / %.1f",
						overlay.keyboard.recorder.getDuration() / 1000.0),
						overlay.keyboard.container.getScrollX() + overlay.textOffsetX,
						overlay.textLineHeight * 2, overlay.textPaint);
			} else {
				canvas.drawText(String.format("%.1f / %.1f",
						overlay.elapsed / 1000.0,
						overlay.keyboard.recorder.getDuration() / 1000.0),
						overlay.keyboard.container.getScrollX() + overlay.textOffsetX,
						overlay.textLineHeight * 2, overlay.textPaint);
			}
			// Notes before currentIndex are skipped on later frames. Reaching the last note sets
			// stopped.
			for (int index = overlay.currentIndex; index < overlay.noteCount; index++) {
				if (overlay.noteTimes[index] < overlay.elapsed) { // Note already passed
					overlay.currentIndex = index;
					if (overlay.currentIndex == overlay.noteCount - 1) {
						overlay.stopped = true;
						break;
					}
				} else {
					// Only notes within the next two seconds are shown
					if (overlay.noteTimes[index] < overlay.elapsed
							|| overlay.noteTimes[index] > overlay.elapsed + 2000) {
						// Stopping at the first note more than 2000 ms ahead means notes after it
						// in the arrays are not drawn this frame.
						break;
					}
					// Maps time to height: a note due now sits at laneHeight and one 2000 ms ahead
					// at 0. Example: laneHeight 400 and due in 500 ms gives 400 - 400 * 500 / 2000
					// = 300.
					int noteY = overlay.laneHeight - overlay.laneHeight
							* (overlay.noteTimes[index] - overlay.elapsed) / 2000;
					// Auto-play fires once the bottom of the note bitmap reaches hitLineY;
					// played[index] keeps each note from sounding twice.
					if (overlay.autoPlay && overlay.bitmapHeight + noteY >= overlay.hitLineY
							&& !overlay.played[index]) {
						if (overlay.noteKeys[index] >= 0 && overlay.noteKeys[index] < 50) {
							overlay.keyboard.soundPool.play(
									overlay.keyboard.soundIds[overlay.noteKeys[index]],
									1, 1, 1, 0, overlay.keyboard.transpose);
						}
						overlay.played[index] = true;
					}
					// Integer division gives the octave first: key 26 yields 2 * octaveWidth, then
					// case 2 adds one keyWidth for D.
					float noteX = overlay.noteKeys[index] / 12 * overlay.keyboard.octaveWidth;
					switch (overlay.noteKeys[index] % 12) {
					case 0:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX, noteY, null);
						break;
					// Black notes use the same left edge as the black keys in drawOctave.
					case 1:
						canvas.drawBitmap(overlay.blackNoteBitmap, noteX + overlay.keyboard.keyWidth
								- overlay.keyboard.shadowOffset, noteY, null);
						break;
					case 2:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth,
								noteY, null);
						break;
					case 3:
						canvas.drawBitmap(overlay.blackNoteBitmap, noteX + overlay.keyboard.keyWidth * 2
								- overlay.keyboard.shadowOffset, noteY, null);
						break;
					case 4:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth * 2,
								noteY, null);
						break;
					case 5:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth * 3,
								noteY, null);
						break;
					case 6:
						canvas.drawBitmap(overlay.blackNoteBitmap, noteX + overlay.keyboard.keyWidth * 4
								- overlay.keyboard.shadowOffset, noteY, null);
						break;
					case 7:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth * 4,
								noteY, null);
						break;
					case 8:
						canvas.drawBitmap(overlay.blackNoteBitmap, noteX + overlay.keyboard.keyWidth * 5
								- overlay.keyboard.shadowOffset, noteY, null);
						break;
					case 9:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth * 5,
								noteY, null);
						break;
					case 10:
						canvas.drawBitmap(overlay.blackNoteBitmap, noteX + overlay.keyboard.keyWidth * 6
								- overlay.keyboard.shadowOffset, noteY, null);
						break;
					case 11:
						canvas.drawBitmap(overlay.whiteNoteBitmap, noteX + overlay.keyboard.keyWidth * 6,
								noteY, null);
						break;
					default:
						break;
					}
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Ignores the measure specs; the size is whatever layoutKeys or applyPreferences last set, 0
	 * by 0 before that.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Frees the pool and marks every sound unloaded, so applyPreferences must run for a new pool
	 * and setTone will load sounds again.
	 */
	public final void releaseSounds() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			for (int i = 0; i < 50; i++) {
				soundIds[i] = -1;
			}
		}
	}

	/**
	 * Starts loading tone id on a background thread via PianoSoundLoader; busy is set first so
	 * further calls return at once until it is cleared.
	 */
	public final void setTone(int id) {
		// && binds tighter than ||. The call is skipped while busy, for ids 12 and up, or
		// when this tone is already loaded.
		if ((busy) ||
				(id >= 12) ||
				(tone == id) &&
				(soundIds[0] != -1)) {
			return;
		}
		busy = true;
		tone = id;
		new Thread(new PianoSoundLoader(this)).start();
	}

	/**
	 * Like playNote but ignores a key that is already active, so a held finger does not retrigger
	 * its note.
	 */
	final void startNote(int x, int y) {
		if (soundPool != null) {
			int keyCode = keyAt(x, y);
			if (keyCode >= 50) {
				keyCode = 50 - 1;
			}
			for (int j = 0; j < 5; j++) {
				if (activeKeys[j] == keyCode) {
					return;
				}
			}
			if (keyCode >= 0) {
				if (recording) {
					recorder.recordKey(keyCode);
				}
				int streamId = soundPool.play(soundIds[keyCode], 1, 1, 1, 0,
						transpose);
				for (int i = 0; i < 5; i++) {
					if (activeKeys[i] < 0) {
						streamIds[keyCode] = streamId;
						activeKeys[i] = keyCode;
						return;
					}
				}
			}
		}
	}

	/**
	 * Stores the current tone under the key applyPreferences reads back; commit writes
	 * synchronously.
	 */
	public final void saveTone() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("PREF_KEY_TONE", tone);
		ed.commit();
	}

	/**
	 * Stops the key's stream and frees every slot holding that code, so duplicates left by
	 * playNote are all cleared.
	 */
	final void stopNote(int x, int y) {
		int keyCode = keyAt(x, y);
		if (keyCode >= 50) {
			keyCode = 50 - 1;
		}
		for (int i = 0; i < 5; i++) {
			if (activeKeys[i] == keyCode) {
				soundPool.stop(streamIds[keyCode]);
				activeKeys[i] = -1;
			}
		}
	}

	/**
	 * Stops and frees every held key; slots are freed even when the pool is null.
	 */
	final void stopAllNotes() {
		for (int i = 0; i < 5; i++) {
			if (activeKeys[i] >= 0) {
				if (soundPool != null) {
					soundPool.stop(streamIds[activeKeys[i]]);
				}
				activeKeys[i] = -1;
			}
		}
	}

	/**
	 * Frees the key's slot without stopping its stream, so the sound keeps ringing while the
	 * highlight goes away.
	 */
	final void clearNote(int x, int y) {
		if (soundPool != null) {
			int keyCode = keyAt(x, y);
			if (keyCode >= 50) {
				keyCode = 50 - 1;
			}
			for (int i = 0; i < 5; i++) {
				if (activeKeys[i] == keyCode) {
					activeKeys[i] = -1;
				}
			}
		}
	}

	final void clearActiveKeys() {
		for (int i = 0; i < 5; i++)
			activeKeys[i] = -1;
	}

	/**
	 * Marks the key under a point active without playing it; a -1 code leaves the slot free since
	 * -1 marks empty, and with all slots full the key is dropped.
	 */
	final void addNote(int x, int y) {
		int keyCode = keyAt(x, y);
		if (keyCode >= 50) {
			keyCode = 50 - 1;
		}
		for (int i = 0; i < 5; i++) {
			if (activeKeys[i] < 0) {
				activeKeys[i] = keyCode;
				return;
			}
		}
	}

	/**
	 * Returns the live array, so changes by the caller alter what is drawn and stopped.
	 */
	final int[] getActiveKeys() {
		return activeKeys;
	}

	/**
	 * Refuses with a toast in practice mode; otherwise creates the recorder on first use and only
	 * starts it when not already recording. Returns whether recording is now on.
	 */
	public final boolean startRecording() {
		if (practiceMode) {
			Toast.makeText(appContext, "Please Quit Practice Mode", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		if (recorder == null)
			recorder = new Recording();
		if (!recording) {
			recorder.startRecording();
			recording = true;
		}
		return true;
	}

	public final void stopRecording() {
		if (recording) {
			recording = false;
			recorder.stopRecording();
		}
	}

	public final int getTone() {
		return tone;
	}

	public final boolean isBusy() {
		return busy;
	}
	
	/**
	 * Creates the overlay and a recorder on first entry and builds the overlay's bitmaps, which
	 * need the key sizes from layoutKeys; invalidate redraws with the overlay.
	 */
	public final void enterPracticeMode() {
		practiceMode = true;
		if (practiceOverlay == null) {
			practiceOverlay = new TimelinePainter(this);
			if (recorder == null) {
				recorder = new Recording();
			}
			practiceOverlay.createBitmaps();
		}
		invalidate();
	}

	public final void exitPracticeMode() {
		// Only hides the overlay; it and the recorder remain for the next entry.
		practiceMode = false;
		if (practiceOverlay != null) {
			// Makes the overlay counter show 0 until stopped is cleared again.
			practiceOverlay.stopped = true;
		}
		invalidate();
	}
	
	/**
	 * Same lazy setup as enterPracticeMode without switching the mode on or redrawing.
	 */
	public final void ensurePracticeOverlay() {
		if (practiceOverlay == null) {
			practiceOverlay = new TimelinePainter(this);
			if (recorder == null) {
				recorder = new Recording();
			}
			practiceOverlay.createBitmaps();
		}
	}
}
