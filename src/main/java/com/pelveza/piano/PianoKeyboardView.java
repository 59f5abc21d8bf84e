/*
 * Draws a piano keyboard 29 white keys wide (key numbers 0 to 49), maps touches to key numbers and
 * plays them through a SoundPool. layoutKeys must run first: it sizes the keys from the container
 * width and visibleKeys, builds the black-key shadow bitmap and the overview strip. applySettings
 * later recomputes the same geometry and pushes scroll metrics into the container. pressKey,
 * slideToKey and stopNote drive playback through keyAt and store activeKey, which onDraw uses for
 * highlighting. In practice mode onDraw also moves a KeyHighlighter's notes down toward a target
 * line, timed against the clock, and can auto-play each note once.
 */
package com.pelveza.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

final class PianoKeyboardView extends View {
	/**
	 * Number of white keys that fit the container width; it is static, so every instance shares
	 * it.
	 */
	static int visibleKeys = 12;
	private float miniKeyWidth;
	private float miniHeight;
	private GradientDrawable blackKeyHighlight;

	private float splitY;
	private float topOffset;
	/**
	 * Set by setTone while a tone loads; setTone ignores calls while it is true.
	 */
	boolean busy;
	private float octaveWidth;
	int tone;
	private Paint linePaint;
	private Paint blackKeyPaint;
	private NinePatchDrawable shadowDrawable;
	/**
	 * Stays 0 until layoutKeys runs; applySettings uses that to tell whether geometry exists yet.
	 */
	int viewHeight;

	private int containerWidth;
	int contentWidth;
	/**
	 * Key number of the last played key, or -1 for none; onDraw highlights it.
	 */
	int activeKey = -1;
	/**
	 * Black-key geometry, all derived from shadowWidth = keyWidth / 1.6. A black key spans from
	 * shadowOffset left of a white-key boundary to blackKeyWidth right of it, and hitSlop widens
	 * that touch area on both sides.
	 */
	private float blackKeyWidth, blackKeyHeight, shadowOffset,
			halfShadowWidth, hitSlop;
	float keyWidth;
	float shadowWidth;
	private TextPaint labelPaint;
	private String[] noteNames;

	private GradientDrawable whiteKeyHighlight;
	private boolean showLabels;
	private Bitmap keyShadowBitmap;
	private KeyboardContainerOld container;
	private float miniLineWidth;
	private Bitmap overviewBitmap;
	SoundPool soundPool;
	/**
	 * Sound id per key number 0 to 49, with -1 meaning not loaded; setTone treats soundIds[0] !=
	 * -1 as the current tone being loaded.
	 */
	int[] soundIds;
	private float playRate;
	/**
	 * Stream from the most recent play call, stopped by stopNote and slideToKey when sustain is
	 * off.
	 */
	private int streamId = -1;
	private boolean recording;
	Context context;
	Recording recorder;
	private static String sustainPrefKey;
	private static String labelsPrefKey;
	private static String keyCountPrefKey;
	private static String transposePrefKey;

	public PianoKeyboardView(Context context, KeyboardContainerOld container) {
		super(context);
		initialize(context, container);
	}

	private void initialize(Context context, KeyboardContainerOld container) {
		sustainPrefKey = getResources().getString(R.string.pref_key_sustain);
		labelsPrefKey = getResources().getString(R.string.pref_key_labels);
		keyCountPrefKey = getResources().getString(R.string.pref_key_keycount);
		transposePrefKey = getResources().getString(
				R.string.pref_key_transpose);
		// Every new view resets the shared key count to 10 until applySettings reads the
		// preference.
		visibleKeys = 10;
		this.container = container;
		this.context = context;
		soundIds = new int[50];
		for (int i = 0; i < 50; i++)
			soundIds[i] = -1;
		// Allows up to 4 simultaneous streams on the music audio stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// -1 means no tone is loaded yet, so the first setTone call never skips.
		tone = -1;
		shadowDrawable = (NinePatchDrawable) context.getResources().getDrawable(
				R.drawable.key_shadow);
		blackKeyPaint = new Paint();
		blackKeyPaint.setARGB(255, 32, 32, 32);
		linePaint = new Paint();
		linePaint.setARGB(255, 0, 0, 0);
		whiteKeyHighlight = (GradientDrawable) this.context.getResources()
				.getDrawable(R.drawable.key_highlight_white);
		blackKeyHighlight = (GradientDrawable) this.context.getResources()
				.getDrawable(R.drawable.key_highlight_black);
		noteNames = this.context.getResources().getStringArray(R.array.noteNames);
		labelPaint = new TextPaint();
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setDither(true);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Draws one 7-white-key octave at the canvas origin; onDraw translates the canvas before each
	 * call. White highlights go first, so outlines and black shadows paint over them. Black
	 * highlights go last, so they show on top. With activeKey -1, Java's -1 / 12 is 0, so octave 0
	 * takes the first branch, but -1 % 12 is -1 and no highlight matches.
	 */
	private void drawOctave(Canvas canvas, int noteOffset) {
		if (activeKey / 12 == noteOffset) {
			int activeNote = activeKey % 12;
			if (activeNote == 0) {
				whiteKeyHighlight.setBounds(0, 0, (int) keyWidth, viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 2) {
				whiteKeyHighlight.setBounds((int) (1 * keyWidth),
						0, (int) (2 * keyWidth),  viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 4) {
				whiteKeyHighlight.setBounds((int) (2 * keyWidth),
						0, (int) (3 * keyWidth),  viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 5) {
				whiteKeyHighlight.setBounds((int) (3 * keyWidth),
						0, (int) (4 * keyWidth),  viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 7) {
				whiteKeyHighlight.setBounds((int) (4 * keyWidth),
						0, (int) (5 * keyWidth),  viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 9) {
				whiteKeyHighlight.setBounds((int) (5 * keyWidth),
						0, (int) (6 * keyWidth),  viewHeight);
				whiteKeyHighlight.draw(canvas);
			} else if (activeNote == 11) {
				whiteKeyHighlight.setBounds((int) (6 * keyWidth),
						0, (int) (7 * keyWidth), viewHeight);
				whiteKeyHighlight.draw(canvas);
			}

			for (int i = 0; i < 8; i++) {
				canvas.drawLine(keyWidth * i, 0, keyWidth * i, viewHeight,
						linePaint);

			}
			// Black keys sit on the boundaries after white keys 1, 2, 4, 5 and 6, each shifted
			// left by shadowOffset.
			canvas.drawBitmap(keyShadowBitmap, 1 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 2 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 4 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 5 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 6 * keyWidth - shadowOffset, 0,
					null);
			// The black highlight covers the same shadowWidth span as the shadow bitmap, from
			// shadowOffset left of the boundary to blackKeyWidth right of it.
			if (activeNote == 1) {
				blackKeyHighlight.setBounds((int) (1 * keyWidth - shadowOffset),
						0, (int) (1 * keyWidth + blackKeyWidth), (int) blackKeyHeight);
				blackKeyHighlight.draw(canvas);
			} else if (activeNote == 3) {
				blackKeyHighlight.setBounds((int) (2 * keyWidth - shadowOffset),
						0, (int) (2 * keyWidth + blackKeyWidth), (int) blackKeyHeight);
				blackKeyHighlight.draw(canvas);
			} else if (activeNote == 6) {
				blackKeyHighlight.setBounds((int) (4 * keyWidth - shadowOffset),
						0, (int) (4 * keyWidth + blackKeyWidth), (int) blackKeyHeight);
				blackKeyHighlight.draw(canvas);
			} else if (activeNote == 8) {
				blackKeyHighlight.setBounds((int) (5 * keyWidth - shadowOffset),
						0, (int) (5 * keyWidth + blackKeyWidth), (int) blackKeyHeight);
				blackKeyHighlight.draw(canvas);
			} else if (activeNote == 10) {
				blackKeyHighlight.setBounds((int) (6 * keyWidth - shadowOffset),
						0, (int) (6 * keyWidth + blackKeyWidth), (int) blackKeyHeight);
				blackKeyHighlight.draw(canvas);
			}

		} else {
			for (int i = 0; i < 9; i++) {
				canvas.drawLine(keyWidth * i, 0, keyWidth * i, viewHeight,
						linePaint);
			}
			canvas.drawBitmap(keyShadowBitmap, 1 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 2 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 4 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 5 * keyWidth - shadowOffset, 0,
					null);
			canvas.drawBitmap(keyShadowBitmap, 6 * keyWidth - shadowOffset, 0,
					null);
		}

		super.onDraw(canvas);
	}

	/**
	 * Maps a touch point to a key number. The octave comes from x / octaveWidth (times 12) and the
	 * note from x within that octave. Above splitY a black key wins within shadowOffset + hitSlop
	 * left of a boundary or blackKeyWidth + hitSlop right of it. Example with keyWidth 100: Db
	 * covers offsets 50 to 137.5, so x 760 near the top is octave 1, offset 60, key 13. Results
	 * can exceed 49 past the last C.
	 */
	private int keyAt(int x, int y) {
		int key;
		int octaveOffset = (int) (x / octaveWidth) * 12;
		int offset = (int) (x % octaveWidth);
		// splitY includes topOffset, so y is in view coordinates. The black-key touch zone reaches
		// viewHeight / 1.7 below the strip, lower than the drawn black keys at viewHeight / 2.
		if (y < splitY) {
			if (offset < keyWidth) {
				if (offset >= keyWidth - shadowOffset - hitSlop)
					key = 1;// Db
				else
					key = 0;// C
			} else if (offset < keyWidth * 2) {
				// A white key can border two black keys; the left one is tested first, then the
				// right one.
				if (offset <= keyWidth * 1 + blackKeyWidth + hitSlop)
					key = 1;// Db
				else if (offset >= 2 * keyWidth - shadowOffset - hitSlop)
					key = 3;// Eb
				else
					key = 2;// D

			} else if (offset < keyWidth * 3) {
				if (offset <= keyWidth * 2 + blackKeyWidth + hitSlop)
					key = 3;// Eb
				else
					key = 4;// E
			} else if (offset < keyWidth * 4) {
				if (offset >= 4 * keyWidth - shadowOffset - hitSlop)
					key = 6;// F#
				else
					key = 5;// F
			} else if (offset < keyWidth * 5) {
				if (offset <= keyWidth * 4 + blackKeyWidth + hitSlop)
					key = 6;// F#
				else if (offset >= 5 * keyWidth - shadowOffset - hitSlop)
					key = 8;// Ab
				else
					key = 7;// G

			} else if (offset < keyWidth * 6) {
				if (offset <= keyWidth * 5 + blackKeyWidth + hitSlop)
					key = 8;// Ab
				else if (offset >= 6 * keyWidth - shadowOffset - hitSlop)
					key = 10;// Bb
				else
					key = 9;// A

			} else if (offset < keyWidth * 7) {
				if (offset <= keyWidth * 6 + blackKeyWidth + hitSlop)
					key = 10;// Bb
				else
					key = 11;// B
			} else {
				return -1;
			}
		} else {
			if (offset < keyWidth) {
				key = 0;// C
			} else if (offset < keyWidth * 2) {
				key = 2;// D
			} else if (offset < keyWidth * 3) {
				key = 4;// E
			} else if (offset < keyWidth * 4) {
				key = 5;// F
			} else if (offset < keyWidth * 5) {
				key = 7;// G
			} else if (offset < keyWidth * 6) {
				key = 9;// A
			} else if (offset < keyWidth * 7) {
				key = 11;// B
			} else {
				return -1;
			}
		}
		return key + octaveOffset;
	}

	/**
	 * Ignores the parent's constraints and always reports the full 29-white-key width and the
	 * laid-out height.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(contentWidth, viewHeight);
	}

	/**
	 * Reloads preferences: transposition as a playback rate, sustain, labels and key count. If
	 * layoutKeys has run (viewHeight > 0), it recomputes key geometry from the stored container
	 * width and copies scroll metrics into the container. Otherwise it only stores the count for
	 * layoutKeys. It ends by reloading the saved tone, which is forced because tone was reset to
	 * -1.
	 */
	public final void applySettings() {
		// releaseSounds leaves soundPool null; recreate it and mark every sound unloaded so the
		// tone is reloaded.
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			for (int i = 0; i < 50; i++)
				soundIds[i] = -1;
		}
		tone = -1;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		playRate = TransposePreference.semitoneRatio(prefs.getInt(
				transposePrefKey, 0));
		sustain = prefs.getBoolean(sustainPrefKey, true);
		showLabels = prefs.getBoolean(labelsPrefKey, false);
		int count = prefs.getInt(keyCountPrefKey, 10);
		if (viewHeight > 0) {
			visibleKeys = count;
			// containerWidth / visibleKeys is integer division, so keyWidth is a whole number of
			// pixels: 1080 / 10 gives 108, and 1080 / 7 gives 154.
			keyWidth = containerWidth / visibleKeys;
			octaveWidth = 7 * keyWidth;
			shadowWidth = keyWidth / 1.6f;
			halfShadowWidth = shadowWidth / 2;
			shadowOffset = 0.6f * shadowWidth;
			blackKeyWidth = 0.4f * shadowWidth;
			hitSlop = 0.2f * shadowWidth;
			// Four 7-key octaves plus the final C (key 48); key 49's black key straddles the right
			// edge.
			contentWidth = (int) (29 * keyWidth);
			// blackKeyHeight is not recomputed here; it keeps the value layoutKeys set from
			// viewHeight.
			keyShadowBitmap = Bitmap.createBitmap((int) shadowWidth,
					(int) blackKeyHeight, Config.ARGB_8888);
			Canvas c = new Canvas(keyShadowBitmap);
			shadowDrawable.setBounds(0, 0, (int) shadowWidth,
					(int) blackKeyHeight);
			shadowDrawable.draw(c);
			labelPaint.setTextSize(keyWidth / 3);
			setMeasuredDimension(contentWidth, viewHeight);
			// The scroll step is a sixth of a key plus one pixel, and the jump is half a step:
			// with keyWidth 100, stepSize is 17 and flingVelocity is 8.
			container.keyWidth = (int) container.keyboardViewOld.keyWidth;
			container.stepSize = (int) (container.keyboardViewOld.keyWidth / 6) + 1;
			container.flingVelocity = container.stepSize / 2;
			// scale is the ratio of the container's contentWidth to the keyboard's; highlightWidth
			// is visibleKeys keys scaled by that same ratio, plus 2.
			container.scale = (float) container.contentWidth
					/ container.keyboardViewOld.contentWidth;
			container.highlightWidth = (int) (container.contentWidth
					* visibleKeys * container.keyboardViewOld.keyWidth
					/ container.keyboardViewOld.contentWidth)
					+ 2;
			// Practice bitmaps are rebuilt after the key sizes change.
			if (practice != null)
				practice.createBitmaps();

		} else {
			visibleKeys = count;
		}
		// PREF_KEY_TONE is the literal key that saveTone writes.
		setTone(prefs.getInt("PREF_KEY_TONE", 0));
	}

	/**
	 * Starts loading a tone's sounds on a background SoundPoolLoader thread. The call is ignored
	 * while busy is set or for tone 12 and above. It is skipped when that tone is already current
	 * with its first sound loaded. busy is set before the thread starts, so repeated calls while
	 * it runs do nothing.
	 */
	public final void setTone(int tone) {
		if (busy == true || tone >= 12)
			return;
		if (this.tone == tone && soundIds[0] != -1)
			return;
		busy = true;
		this.tone = tone;
		Thread t = new Thread(new SoundPoolLoader(this));
		t.start();
	}

	/**
	 * Plays the key under a touch. Key numbers of 50 and up clamp to 49, and -1 plays nothing.
	 * When recording, the key is recorded before it plays; the stream id is kept for stopNote and
	 * activeKey for the highlight.
	 */
	final void pressKey(int x, int y) {
		if (soundPool == null)
			return;
		int key = keyAt(x, y);
		if (key >= 50)
			key = 49;
		if (key >= 0) {
			if (recording)
				recorder.recordKey(key);
			// Full volume on both channels, priority 1, no loop, at the transposition rate from
			// applySettings.
			streamId = soundPool.play(soundIds[key], 1, 1, 1, 0, playRate);
			activeKey = key;
		}
	}

	/**
	 * Sets all geometry from the container size: keys sit below an overview strip of
	 * overviewHeight, and keyWidth = width / visibleKeys. Black keys are half the view height, and
	 * the touch split is at viewHeight / 1.7 below the strip. It also renders the black-key shadow
	 * once for reuse and draws the static overview strip of 29 mini keys across overviewWidth.
	 */
	public final void layoutKeys(int width, int height, int overviewHeight,
			int overviewWidth) {
		containerWidth = width;
		topOffset = overviewHeight;
		viewHeight = height;
		keyWidth = width / visibleKeys;
		octaveWidth = 7 * keyWidth;
		shadowWidth = keyWidth / 1.6f;
		halfShadowWidth = shadowWidth / 2;
		shadowOffset = 0.6f * shadowWidth;
		blackKeyWidth = 0.4f * shadowWidth;
		hitSlop = 0.2f * shadowWidth;
		blackKeyHeight = viewHeight / 2.0f;
		// Example: height 400 and overviewHeight 100 give blackKeyHeight 200 and splitY of about
		// 335.3 (235.3 + 100).
		splitY = viewHeight / 1.7f + topOffset;
		contentWidth = (int) (29 * keyWidth);
		miniKeyWidth = overviewWidth / 29.0f;
		// Mini black keys are miniKeyWidth / 1.8 wide and centred on a boundary, so miniLineWidth
		// is half that width.
		miniLineWidth = miniKeyWidth / 1.8f / 2;
		miniHeight = overviewHeight / 1.8f;
		keyShadowBitmap = Bitmap.createBitmap((int) shadowWidth,
				(int) blackKeyHeight, Config.ARGB_8888);
		Canvas c = new Canvas(keyShadowBitmap);
		shadowDrawable.setBounds(0, 0, (int) shadowWidth, (int) blackKeyHeight);
		shadowDrawable.draw(c);
		overviewBitmap = Bitmap.createBitmap(overviewWidth, overviewHeight,
				Config.ARGB_8888);
		c = new Canvas(overviewBitmap);
		// 30 lines bound the 29 mini white keys.
		for (int i = 0; i < 30; i++) {
			c.drawLine(i * miniKeyWidth, 0, i * miniKeyWidth, topOffset,
					linePaint);
		}
		// Mini black keys follow the octave boundary pattern 1, 2, 4, 5, 6, repeated every 7 white
		// keys, plus boundary 29 for key 49.
		c.drawRect(1 * miniKeyWidth - miniLineWidth, 0, 1 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(2 * miniKeyWidth - miniLineWidth, 0, 2 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(4 * miniKeyWidth - miniLineWidth, 0, 4 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(5 * miniKeyWidth - miniLineWidth, 0, 5 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(6 * miniKeyWidth - miniLineWidth, 0, 6 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);

		c.drawRect(8 * miniKeyWidth - miniLineWidth, 0, 8 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(9 * miniKeyWidth - miniLineWidth, 0, 9 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(11 * miniKeyWidth - miniLineWidth, 0, 11 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(12 * miniKeyWidth - miniLineWidth, 0, 12 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(13 * miniKeyWidth - miniLineWidth, 0, 13 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);

		c.drawRect(15 * miniKeyWidth - miniLineWidth, 0, 15 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(16 * miniKeyWidth - miniLineWidth, 0, 16 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(18 * miniKeyWidth - miniLineWidth, 0, 18 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(19 * miniKeyWidth - miniLineWidth, 0, 19 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(20 * miniKeyWidth - miniLineWidth, 0, 20 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(22 * miniKeyWidth - miniLineWidth, 0, 22 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(23 * miniKeyWidth - miniLineWidth, 0, 23 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);

		c.drawRect(25 * miniKeyWidth - miniLineWidth, 0, 25 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(26 * miniKeyWidth - miniLineWidth, 0, 26 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(27 * miniKeyWidth - miniLineWidth, 0, 27 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);
		c.drawRect(29 * miniKeyWidth - miniLineWidth, 0, 29 * miniKeyWidth
				+ miniLineWidth, miniHeight, blackKeyPaint);

		Paint cPaint = new Paint();
		cPaint.setARGB(255, 32, 32, 128);
		cPaint.setAntiAlias(true);
		cPaint.setDither(true);
		// The dot marks the mini white key at index 14, the C that starts octave 2.
		c.drawCircle(14 * miniKeyWidth + miniKeyWidth / 2, overviewHeight
				* 0.8f, miniKeyWidth / 3.5f, cPaint);
		labelPaint.setTextSize(keyWidth / 3);
		setMeasuredDimension(contentWidth, height);
	}

	/**
	 * Copies the prebuilt overview strip; layoutKeys must have created it.
	 */
	final void drawOverview(Canvas canvas) {
		canvas.drawBitmap(overviewBitmap, 0, 0, null);
	}

	/**
	 * Frees the SoundPool and nulls it, which makes pressKey, slideToKey and stopNote do nothing
	 * until applySettings rebuilds it.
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
	 * Draws octaves 0 to 3 side by side, translating the canvas one octaveWidth each time. It then
	 * draws the extra C (key 48) and Db (key 49) in octave 3's frame at white positions 7 and 8.
	 * Labels and the practice overlay come after restore, without the topOffset shift.
	 */
	protected final void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(0, topOffset);
		drawOctave(canvas, 0);
		canvas.translate(octaveWidth, 0);
		drawOctave(canvas, 1);
		canvas.translate(octaveWidth, 0);
		drawOctave(canvas, 2);
		canvas.translate(octaveWidth, 0);
		// Highlighted before drawOctave, so octave 3's lines and shadows paint over it, as with
		// the in-octave white highlights.
		if (activeKey == 48) {
			whiteKeyHighlight.setBounds((int) (7 * keyWidth),
					0, (int) (8 * keyWidth), viewHeight);
			whiteKeyHighlight.draw(canvas);
		}
		drawOctave(canvas, 3);
		// The shadow for key 49 sits on the boundary after key 48, shifted shadowOffset to the
		// left.
		canvas.drawBitmap(keyShadowBitmap, (int) (8 * keyWidth - shadowOffset),
				0, null);
		if (activeKey == 49) {
			blackKeyHighlight
					.setBounds((int) (8 * keyWidth - shadowOffset),
							0, (int) (8 * keyWidth + blackKeyWidth),
							(int) blackKeyHeight);
			blackKeyHighlight.draw(canvas);
		}
		canvas.restore();
		if (showLabels) {
			canvas.save();
			// Labels sit one tenth of the view height above its bottom; noteNames is read
			// cyclically with key % 7, so it needs at least 7 entries.
			canvas.translate(0, viewHeight - viewHeight / 10);
			for (int key = 0; key < 30; key++) {
				canvas.drawText(noteNames[key % 7], key * keyWidth + keyWidth
						/ 2, 0, labelPaint);
			}
			canvas.restore();
		}

		if (practiceMode) {
			canvas.save();
			// The overlay covers areaHeight pixels starting at the keyboard's top offset and is
			// clipped, so falling notes never paint outside it.
			canvas.translate(0, practice.view.topOffset);
			canvas.clipRect(0, 0, practice.view.contentWidth,
					practice.areaHeight);
			canvas.drawColor(practice.overlayColor);
			// One vertical lane line at each white-key boundary across the practice area.
			for (int i = 0; i < 29; i++) {
				canvas.drawLine(practice.view.keyWidth * i, 0,
						practice.view.keyWidth * i, practice.areaHeight,
						practice.blackPaint);
			}
			canvas.drawLine(0, practice.areaHeight, practice.view.contentWidth,
					practice.areaHeight, practice.whitePaint);
			canvas.drawLine(0, practice.targetLineY,
					practice.view.contentWidth, practice.targetLineY,
					practice.markerPaint);
			// While timing, elapsed is recomputed from the clock on every frame; otherwise the
			// last value holds and the notes freeze.
			if (practice.timing)
				practice.elapsed = (int) (System.currentTimeMillis() - practice.startTime);
			// Adding getScrollX keeps the title and timer at a fixed place in the visible part of
			// the keyboard as the container scrolls.
			if (practice.view.recorder.getName() != null) {
				canvas.drawText(practice.view.recorder.getName(),
						practice.view.container.getScrollX() + practice.textX,
						practice.textY, practice.labelPaint);
			}
			if (practice.stopped) {
				// The timer shows elapsed over total in seconds with one decimal: 1500 and 4000 ms
				// give 1.5 / 4.0. A stopped run shows 0.
				canvas.drawText(String.format("0 / %.1f",
						practice.view.recorder.getDuration() / 1000.0),
						practice.view.container.getScrollX() + practice.textX,
						practice.textY * 2, practice.labelPaint);
			} else {
				canvas.drawText(String.format("%.1f / %.1f",
						practice.elapsed / 1000.0,
						practice.view.recorder.getDuration() / 1000.0),
						practice.view.container.getScrollX() + practice.textX,
						practice.textY * 2, practice.labelPaint);
			}
			// Notes before currentIndex are never revisited. Each passed note moves currentIndex
			// forward, and passing the last note sets practice.stopped.
			for (int note = practice.currentIndex; note < practice.noteCount; note++) {
				if (practice.noteTimes[note] < practice.elapsed) {
					practice.currentIndex = note;
					if (practice.currentIndex == practice.noteCount - 1) {
						practice.stopped = true;
						break;
					}
				} else {
					// only notes due within the next two seconds are shown
					if (practice.noteTimes[note] < practice.elapsed
							|| practice.noteTimes[note] > practice.elapsed + 2000)
						break;
					// A note due now sits at areaHeight, and one due in 2000 ms sits at 0: with
					// areaHeight 500 and 1000 ms left, noteY is 250. Breaking at the first note
					// beyond the window hides every later note, so notes only show correctly when
					// noteTimes ascend.
					int noteY = practice.areaHeight - practice.areaHeight
							* (practice.noteTimes[note] - practice.elapsed) / 2000;
					// Auto-play fires once per note, when the bottom of its bitmap (noteY +
					// bitmapHeight) reaches targetLineY. played[note] blocks repeats on later
					// frames, and keys outside 0 to 49 are marked played without sound.
					if (practice.autoPlay
							&& practice.bitmapHeight + noteY >= practice.targetLineY
							&& !practice.played[note]) {
						if (practice.noteKeys[note] >= 0
								&& practice.noteKeys[note] < 50)
							practice.view.soundPool.play(
									practice.view.soundIds[practice.noteKeys[note]],
									1, 1, 1, 0, practice.view.playRate);
						practice.played[note] = true;
					}
					// noteKeys / 12 is integer division, so octaveX is the octave's left edge. The
					// switch adds the same offsets drawOctave uses: key 27 is octave 2, note 3, at
					// 2 * octaveWidth + 2 * keyWidth - shadowOffset.
					float octaveX = practice.noteKeys[note] / 12
							* practice.view.octaveWidth;
					switch (practice.noteKeys[note] % 12) {
					case 0:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX,
								noteY, null);
						break;
					case 1:
						canvas.drawBitmap(practice.blackNoteBitmap, octaveX
								+ practice.view.keyWidth
								- practice.view.shadowOffset, noteY, null);
						break;
					case 2:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth, noteY, null);
						break;
					case 3:
						canvas.drawBitmap(practice.blackNoteBitmap, octaveX
								+ practice.view.keyWidth * 2
								- practice.view.shadowOffset, noteY, null);
						break;
					case 4:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth * 2, noteY, null);
						break;
					case 5:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth * 3, noteY, null);
						break;
					case 6:
						canvas.drawBitmap(practice.blackNoteBitmap, octaveX
								+ practice.view.keyWidth * 4
								- practice.view.shadowOffset, noteY, null);
						break;
					case 7:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth * 4, noteY, null);
						break;
					case 8:
						canvas.drawBitmap(practice.blackNoteBitmap, octaveX
								+ practice.view.keyWidth * 5
								- practice.view.shadowOffset, noteY, null);
						break;
					case 9:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth * 5, noteY, null);
						break;
					case 10:
						canvas.drawBitmap(practice.blackNoteBitmap, octaveX
								+ practice.view.keyWidth * 6
								- practice.view.shadowOffset, noteY, null);
						break;
					case 11:
						canvas.drawBitmap(practice.whiteNoteBitmap, octaveX
								+ practice.view.keyWidth * 6, noteY, null);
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
	 * Handles a finger moving across keys: it plays only when the key under the finger changes, so
	 * dragging within one key does not retrigger. Without sustain, the previous note stops first.
	 * It clamps to 49 like pressKey.
	 */
	final void slideToKey(int x, int y) {
		if (soundPool == null)
			return;
		int key = keyAt(x, y);
		if (key >= 50)
			key = 49;
		if (key >= 0 && key != activeKey) {
			if (!sustain && activeKey >= 0)
				soundPool.stop(streamId);
			if (recording)
				recorder.recordKey(key);
			streamId = soundPool.play(soundIds[key], 1, 1, 1, 0, playRate);
			activeKey = key;
		}
	}

	/**
	 * Persists the current tone under PREF_KEY_TONE with a synchronous commit, for applySettings
	 * to read back; -1 is saved as is if no tone was set.
	 */
	public final void saveTone() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PREF_KEY_TONE", tone);
		editor.commit();
	}

	/**
	 * When true, notes keep sounding after release and when sliding to another key.
	 */
	boolean sustain;

	/**
	 * Stops the last stream on release unless sustain is on; it does nothing with no active key or
	 * a released pool.
	 */
	final void stopNote() {
		if (!sustain && activeKey >= 0 && soundPool != null)
			soundPool.stop(streamId);
	}

	public final int getTone() {
		return tone;
	}

	private boolean practiceMode;
	KeyHighlighter practice;

	/**
	 * Refuses with a toast and returns false while practice mode is on. Otherwise it creates the
	 * recorder on first use, starts it unless already recording, and returns true.
	 */
	public final boolean startRecording() {
		if (practiceMode) {
			Toast.makeText(context, "Please Quit Practice Mode",
					Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (recorder == null) {
				recorder = new Recording();
			}
			if (!recording) {
				recorder.startRecording();
				recording = true;
			}
			return true;
		}
	}

	/**
	 * Stops only a recording this view started; repeated calls do nothing.
	 */
	public final void stopRecording() {
		if (recording) {
			recording = false;
			recorder.stopRecording();
		}
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Turns practice mode on. Only the first call builds the highlighter, ensures a recorder
	 * exists for onDraw's name and duration reads, creates the bitmaps and redraws.
	 */
	public final void startPractice() {
		practiceMode = true;
		if (practice == null) {
			practice = new KeyHighlighter(this);
			if (recorder == null) {
				recorder = new Recording();
			}
			practice.createBitmaps();
			invalidate();
		}
	}

	/**
	 * Turns the overlay off and marks the kept highlighter stopped; the same highlighter is reused
	 * by a later startPractice.
	 */
	public final void stopPractice() {
		practiceMode = false;
		if (practice != null) {
			practice.stopped = true;
		}
	}

	/**
	 * Prepares the highlighter, recorder and bitmaps like startPractice, without turning practice
	 * mode on or redrawing.
	 */
	public final void initPractice() {
		if (practice == null) {
			practice = new KeyHighlighter(this);
			if (recorder == null) {
				recorder = new Recording();
			}
			practice.createBitmaps();
		}
	}
}
