/*
 * Exercises the single-touch keyboard layout in two hosts: a bare Activity that only inflates the
 * legacy layout, and Main switched over to it. The first test covers playing, sliding between
 * keys, fling scrolling, dragging the overview bar and the repeating scroll button. The second
 * records two notes, saves them and plays them back in practice mode, where drawn frames move
 * playback on. The sound pool loads on another thread, so every setup waits on isBusy before
 * touching keys.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.Window;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The single-touch keyboard of mainlayout_old: PianoKeyboardView in KeyboardContainerOld. */
public class LegacyKeyboardTest extends PianoTestBase {
	/**
	 * Each test sets this before using a helper, and both helpers read it.
	 */
	private KeyboardContainerOld keyboard;

	private void waitForLegacySounds() throws Exception {
		// Polls until the legacy view's tone loader has cleared its busy flag, as waitForSounds
		// does for the newer view.
		waitUntil(() -> !keyboard.keyboardViewOld.isBusy());
	}

	private int legacyPlays(int key) {
		// Counts the plays of a key from bank 0 in the legacy view's own sound pool.
		return shadowOf(keyboard.keyboardViewOld.soundPool).getResourcePlaybacks(R.raw.bank00_00 + key).size();
	}

	@Test
	public void playsSlidesAndScrollsOnTheLegacyLayout() throws Exception {
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
		activity.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.get().setContentView(R.layout.mainlayout_old);
		activity.start().resume().visible();
		keyboard = (KeyboardContainerOld) activity.get().findViewById(R.id.keyboard);
		// A bare Activity never runs Main's setup, so settings are applied by hand, and sliding
		// and fling are forced on whatever the stored preferences say.
		keyboard.keyboardViewOld.applySettings();
		keyboard.pressedTracking = true;
		keyboard.flingEnabled = true;
		waitForLegacySounds();
		// Ten px above the bottom edge lies in the white-key row.
		int white = keyboard.getHeight() - 10;

		touch(keyboard, MotionEvent.ACTION_DOWN, 70, white);
		assertEquals(1, legacyPlays(2));
		touch(keyboard, MotionEvent.ACTION_MOVE, 140, white);
		assertEquals(1, legacyPlays(4));
		touch(keyboard, MotionEvent.ACTION_MOVE, 150, white);
		// Sliding within E, from 140 to 150, does not play it again.
		assertEquals(1, legacyPlays(4));
		// Lifting far right flings the lift point to the centre: 300 px in 15 steps.
		touch(keyboard, MotionEvent.ACTION_UP, 620, white);
		waitUntil(() -> keyboard.getScrollX() >= 300);
		// waitUntil only asks for at least 300, but the fling stops exactly there. Lifting also
		// released the key.
		assertEquals(300, keyboard.getScrollX());
		assertEquals(-1, keyboard.keyboardViewOld.activeKey);

		// The bar drag sets an absolute position, so the 300 from the fling plays no part in the
		// result.
		touch(keyboard, MotionEvent.ACTION_DOWN, 300, 10);
		touch(keyboard, MotionEvent.ACTION_MOVE, 320, 10);
		touch(keyboard, MotionEvent.ACTION_UP, 320, 10);
		// The highlight (195 px) follows the finger: (320 - 40 - 97) / 560 * 1856.
		assertEquals(606, keyboard.getScrollX());
		// The left button repeats its step while it is held.
		touch(keyboard, MotionEvent.ACTION_DOWN, 10, 10);
		// Waiting for two steps below 606 shows that the step repeats while the finger stays down.
		waitUntil(() -> keyboard.getScrollX() <= 606 - 2 * keyboard.stepSize);
		touch(keyboard, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(keyboard.getScrollX() <= 606 - 2 * keyboard.stepSize);
	}

	@Test
	public void recordingPlaysBackThroughTheKeyHighlighter() throws Exception {
		startMain();
		// What Main's legacy branch sets up when MotionEvent has no getPointerCount.
		main.legacyDevice = true;
		main.setContentView(R.layout.mainlayout_old);
		main.keyboardOld = keyboard = (KeyboardContainerOld) main.findViewById(R.id.keyboard);
		keyboard.keyboardViewOld.applySettings();
		waitForLegacySounds();
		// Cycling pause and resume runs Main's lifecycle code again with the legacy keyboard in
		// place, and each reload of the sounds is awaited.
		controller.pause().resume();
		waitForLegacySounds();
		int white = keyboard.getHeight() - 10;

		main.recordButton.performClick();
		touch(keyboard, MotionEvent.ACTION_DOWN, 10, white);
		touch(keyboard, MotionEvent.ACTION_UP, 10, white);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		touch(keyboard, MotionEvent.ACTION_DOWN, 140, white);
		touch(keyboard, MotionEvent.ACTION_UP, 140, white);
		main.recordButton.performClick();
		save("old", false, DialogInterface.BUTTON_POSITIVE);
		// The first note is stored at 500 ms and the second at 500 + 1000 ms, one "time key" pair
		// per line.
		assertEquals("500 0\n1500 4\n",
				new String(Files.readAllBytes(new File(Recording.baseDir, "old.xpiano.txt").toPath())));

		main.practiceButton.performClick();
		main.startButton.performClick();
		shadowOf(keyboard.keyboardViewOld.soundPool).clearPlayed();
		// After start, C (stored at 500 ms) has not sounded 2400 ms in but has by 2600 ms.
		frameAfter(2500 - 100);
		assertEquals(0, legacyPlays(0));
		frameAfter(200);
		assertEquals(1, legacyPlays(0));
		frameAfter(1000);
		assertEquals(1, legacyPlays(0));
		// A second later E has sounded once, and C has not been played again.
		assertEquals(1, legacyPlays(4));
		main.stopButton.performClick();
		// The test waits for stop to bring elapsed back to -2500, the value a newly loaded song
		// starts from.
		waitUntil(() -> keyboard.keyboardViewOld.practice.elapsed == -2500);
		assertEquals(-2500, keyboard.keyboardViewOld.practice.elapsed);
	}

	private void frameAfter(int millis) {
		// Advances the clock and draws one frame of the legacy view; the plays asserted after each
		// call follow from these draws.
		frameAfter(keyboard.keyboardViewOld, millis);
	}
}
