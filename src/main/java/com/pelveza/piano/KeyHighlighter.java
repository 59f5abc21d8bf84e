/*
 * Holds the state used to highlight recorded notes over a PianoKeyboardView: paints, text offsets,
 * per-note played flags and timing fields. start() copies the recorder's note count, key array and
 * time array, clears the played flags, and sets elapsed to -2500 with startTime taken from the
 * wall clock. stop() stores the elapsed time only while timing is set. createBitmaps() reads
 * viewHeight, shadowWidth and keyWidth from the view, so it must run once those sizes are known.
 */
package com.pelveza.piano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

final class KeyHighlighter {
	final PianoKeyboardView view;
	int[] noteTimes;
	boolean[] played;
	int noteCount, lastPosition, elapsed, startTime, currentIndex, bitmapHeight, overlayColor;
	boolean stopped, timing, autoPlay;
	Bitmap blackNoteBitmap, whiteNoteBitmap;
	Paint markerPaint, whitePaint, blackPaint;
	TextPaint labelPaint;
	final Runnable updater;
	int[] noteKeys;
	int areaHeight, targetLineY, textY, textX;

	KeyHighlighter(PianoKeyboardView view) {
		this.view = view;
		updater = new AltInvalidateTask(this);
		// Alpha 0x99 over black gives a translucent dark overlay, about 60% opaque.
		overlayColor = 0x99000000;
		blackPaint = new Paint();
		blackPaint.setARGB(0xFF, 0x00, 0x00, 0x00);
		whitePaint = new Paint();
		whitePaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		markerPaint = new Paint();
		markerPaint.setARGB(0xA0, 0xFF, 0x00, 0x00);
		markerPaint.setStrokeWidth(2);
		labelPaint = new TextPaint();
		labelPaint.setARGB(0xDC, 0xFF, 0xFF, 0xFF);
		labelPaint.setAntiAlias(true);
		labelPaint.setDither(true);
		labelPaint.setTextSize(view.context.getResources().getDimension(
		    R.dimen.key_highlight_font));
		labelPaint.setTextAlign(Paint.Align.LEFT);
		// Text offsets scale with the font size. For example, a 20 px font gives textY 24 and
		// textX 10, truncated by the int casts.
		textY = (int) (labelPaint.getTextSize() * 1.2);
		textX = (int) (labelPaint.getTextSize() * 0.5);
		// Fixed capacity: start() indexes played up to noteCount, so a recording longer than 500
		// notes would overflow it.
		played = new boolean[500];
		autoPlay = true;
	}


	final void start() {
		this.noteCount = view.recorder.getCount();
		this.noteKeys = view.recorder.getNotes();
		this.noteTimes = view.recorder.getTimes();
		stopped = true;
		timing = false;
		// Elapsed starts 2.5 s before time zero, and lastPosition starts at the same value, so the
		// first update sees no movement.
		this.elapsed = -2500;
		// Only the low 32 bits are kept. stop() casts the long difference back to int, which wraps
		// the same way, so elapsed stays correct for spans under about 24 days.
		startTime = (int) System.currentTimeMillis();
		lastPosition = this.elapsed;
		for (int i=0; i<this.noteCount; ++i) {
			played[i] = false;
		}
	}

	final void stop() {
		// stop() does nothing unless timing is set, so a second call keeps the first stored
		// elapsed value.
		if (timing) {
			timing = false;
			elapsed = (int) (System.currentTimeMillis() - startTime);
		}
	}

	final void createBitmaps() {
		// The note area is a third of the view height and the target line five sixths of that. For
		// example, height 300 gives 100 and 83.
		areaHeight = view.viewHeight / 3;
 		targetLineY = areaHeight * 5 / 6;
 		bitmapHeight = 5;
		// One Canvas draws into both bitmaps by rebinding it with setBitmap before each fill.
		Canvas canvas = new Canvas();
		// Black-key strips are shadowWidth wide and white-key strips keyWidth wide, both
		// bitmapHeight (5 px) tall and filled with a single opaque colour.
		blackNoteBitmap = Bitmap.createBitmap((int) view.shadowWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(blackNoteBitmap);
		canvas.drawColor(0xFF00FFFF);
		whiteNoteBitmap = Bitmap.createBitmap((int) view.keyWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(whiteNoteBitmap);
		canvas.drawColor(0xFF0000FF);
	}
}
