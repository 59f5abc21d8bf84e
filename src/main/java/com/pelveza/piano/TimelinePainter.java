package com.pelveza.piano;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.TextPaint;

final class TimelinePainter {
    boolean[] played;
    boolean ready;
    Paint redPaint;
    boolean started;
    boolean running;
    int elapsed;
    int lastElapsed;
    int startTime;
    int sectionWidth;
    int noteWidth;
    int lineHeight;
    int textPadding;
    int bitmapHeight;
    Bitmap cyanBitmap;
    Bitmap blueBitmap;
    final KeyboardView view;
    Paint blackPaint;
    Paint whitePaint;
    int overlayColor;
    TextPaint textPaint;
    final Runnable redrawTask;
    int noteCount;
    int[] noteEnds;
    int[] noteStarts;
    int unused;

    /**
     * Resets the timeline for the current practice session. Only the first 500 notes fit in
     * played, so a longer session throws here.
     */
    final void start() {
        if (this.started) {
            this.started = true;
        }
        this.noteCount = this.view.practiceSession.getCount();
        this.noteEnds = this.view.practiceSession.getNotes();
        this.noteStarts = this.view.practiceSession.getTimes();
        this.started = true;
        this.running = false;
        // Starts 2500 ms before time zero, giving a lead-in before the first note.
        this.elapsed = -2500;
        this.startTime = (int) System.currentTimeMillis();
        this.lastElapsed = this.elapsed;
        for (int i = 0; i < this.noteCount; i++) {
            this.played[i] = false;
        }
    }

    /**
     * Only a running timeline records elapsed time, so stopping twice keeps the earlier value.
     */
    final void stop() {
        if (this.running) {
            this.running = false;
            this.elapsed = (int) (System.currentTimeMillis() - this.startTime);
        }
    }

    final void createBitmaps() {
        // Multiplying before dividing keeps integer precision, e.g. viewHeight 720 gives
        // sectionWidth 240 and noteWidth 200.
        this.sectionWidth = this.view.viewHeight / 3;
        this.noteWidth = (this.sectionWidth * 5) / 6;
        this.bitmapHeight = 5;
        // One canvas is reused to fill both 5-pixel-high strips, one black-key wide and one
        // white-key wide.
        Canvas c = new Canvas();
        this.cyanBitmap = Bitmap.createBitmap((int) this.view.blackKeyWidth, this.bitmapHeight, Config.ARGB_8888);
        c.setBitmap(this.cyanBitmap);
        c.drawColor(-16711681);
        this.blueBitmap = Bitmap.createBitmap((int) this.view.keyWidth, this.bitmapHeight, Config.ARGB_8888);
        c.setBitmap(this.blueBitmap);
        c.drawColor(-16776961);
    }

    TimelinePainter(KeyboardView keyboardView) {
        this.view = keyboardView;
        this.redrawTask = new ContainerInvalidateTask(this);
        // Translucent black, 0x99000000.
        this.overlayColor = -1728053248;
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
        // Line height is 1.2 times the text size and padding half of it, e.g. 20 px text gives 24
        // and 10.
        this.lineHeight = (int) (((double) this.textPaint.getTextSize()) * 1.2d);
        this.textPadding = (int) (((double) this.textPaint.getTextSize()) * 0.5d);
        this.played = new boolean[500];
        this.ready = true;
    }
}
