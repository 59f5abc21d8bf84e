/*
 * Keeps the state for drawing recorded notes as a timeline over the keyboard: paints, note
 * bitmaps, note arrays and a clock. start() copies the count, keys and times from the keyboard's
 * recorder, clears the played flags and resets the clock, while stop() freezes the clock only when
 * it is running. createBitmaps() sizes the lanes and note bitmaps from the keyboard's current
 * height and key widths, and the constructor derives text spacing from a dimension resource.
 */
package com.pelveza.piano;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.TextPaint;

final class TimelinePainter {
    /**
     * The array is fixed at 500 entries and start() clears the first noteCount of them, so a
     * recording of more than 500 notes makes that loop throw.
     */
    boolean[] played;
    boolean autoPlay;
    Paint redPaint;
    boolean stopped;
    boolean running;
    int elapsed;
    int lastElapsed;
    int startTime;
    int laneHeight;
    int hitLineY;
    int textLineHeight;
    int textOffsetX;
    int bitmapHeight;
    Bitmap blackNoteBitmap;
    Bitmap whiteNoteBitmap;
    final KeyboardView keyboard;
    Paint blackPaint;
    Paint whitePaint;
    int overlayColor;
    TextPaint textPaint;
    final Runnable redrawTask;
    int noteCount;
    int[] noteKeys;
    int[] noteTimes;
    int currentIndex;

    final void start() {
        this.noteCount = this.keyboard.recorder.getCount();
        this.noteKeys = this.keyboard.recorder.getNotes();
        this.noteTimes = this.keyboard.recorder.getTimes();
        this.stopped = true;
        this.running = false;
        // The clock starts 2500 ms before zero, and lastElapsed begins equal to it.
        this.elapsed = -2500;
        this.startTime = (int) System.currentTimeMillis();
        this.lastElapsed = this.elapsed;
        for (int i = 0; i < this.noteCount; i++) {
            this.played[i] = false;
        }
    }

    final void stop() {
        if (this.running) {
            this.running = false;
            // When not running, the call does nothing, so a second stop keeps the first value.
            this.elapsed = (int) (System.currentTimeMillis() - this.startTime);
        }
    }

    final void createBitmaps() {
        // Multiplying before dividing keeps integer precision, e.g. viewHeight 720 gives
        // laneHeight 240 and hitLineY 200.
        this.laneHeight = this.keyboard.viewHeight / 3;
        this.hitLineY = (this.laneHeight * 5) / 6;
        // Both note bitmaps are 5 pixels tall and one key wide, with widths truncated to whole
        // pixels. They are filled with opaque cyan for black keys and opaque blue for white keys.
        this.bitmapHeight = 5;
        Canvas c = new Canvas();
        this.blackNoteBitmap = Bitmap.createBitmap((int) this.keyboard.blackKeyWidth, this.bitmapHeight, Config.ARGB_8888);
        c.setBitmap(this.blackNoteBitmap);
        c.drawColor(0xFF00FFFF);
        this.whiteNoteBitmap = Bitmap.createBitmap((int) this.keyboard.keyWidth, this.bitmapHeight, Config.ARGB_8888);
        c.setBitmap(this.whiteNoteBitmap);
        c.drawColor(0xFF0000FF);
    }

    TimelinePainter(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
        this.redrawTask = new ContainerInvalidateTask(this);
        // Translucent black.
        this.overlayColor = 0x99000000;
        this.blackPaint = new Paint();
        this.blackPaint.setARGB(255, 0, 0, 0);
        this.whitePaint = new Paint();
        this.whitePaint.setARGB(255, 255, 255, 255);
        this.redPaint = new Paint();
        this.redPaint.setARGB(160, 255, 0, 0);
        this.redPaint.setStrokeWidth(2.0f);
        this.textPaint = new TextPaint();
        this.textPaint.setARGB(220, 255, 255, 255);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setTextSize(keyboardView.appContext.getResources().getDimension(2131165186));
        this.textPaint.setTextAlign(Align.LEFT);
        // For example, a text size of 20 gives a line height of 24 and an offset of 10, each
        // truncated to int.
        this.textLineHeight = (int) (this.textPaint.getTextSize() * 1.2);
        this.textOffsetX = (int) (this.textPaint.getTextSize() * 0.5);
        this.played = new boolean[500];
        this.autoPlay = true;
    }
}
