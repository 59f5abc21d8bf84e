package com.pelveza.piano;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

/** Scrolling the 1856 px keyboard in its 640 px container; the bar strip is 560 px wide. */
public class ScrollTest extends PianoTestBase {
	@Test
	public void overviewBarButtonsDpadAndTrackballScroll() throws Exception {
		startMain();
		KeyboardContainer keyboard = main.keyboard;
		// The highlight (195 px) is centred under the finger: (300 - 40 - 97) / 560 * 1856.
		touch(keyboard, MotionEvent.ACTION_DOWN, 300, 10);
		assertEquals(540, keyboard.getScrollX());
		touch(keyboard, MotionEvent.ACTION_DOWN, 630, 10);
		idle();
		assertEquals(540 + keyboard.stepSize, keyboard.getScrollX());
		touch(keyboard, MotionEvent.ACTION_DOWN, 10, 10);
		idle();
		assertEquals(540, keyboard.getScrollX());
		// The user moves the focus onto the keyboard first.
		keyboard.requestFocus();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(540 + 64, keyboard.getScrollX());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(540, keyboard.getScrollX());
		MotionEvent ball = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -2, 0, 0);
		main.onTrackballEvent(ball);
		assertEquals(540 - 128, keyboard.getScrollX());
	}

	@Test
	public void flingScrollsTheLiftPointToTheCentre() throws Exception {
		startMain();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 620, 250);
		touch(main.keyboard, MotionEvent.ACTION_UP, 620, 250);
		// 15 steps of (620 - 320) / 15, posted from the fling thread.
		waitUntil(() -> main.keyboard.getScrollX() >= 300);
		assertEquals(300, main.keyboard.getScrollX());
	}

	@Test
	public void settingsSwitchFlingDragAndGlissando() throws Exception {
		prefs().edit().putBoolean("show_keys", false).putBoolean("highlight_recorded", true)
				.putBoolean("keylabel", false).commit();
		startMain();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 300, 250);
		touch(main.keyboard, MotionEvent.ACTION_MOVE, 200, 250);
		// Dragging moved the keyboard by the finger's way; without glissando no new key played.
		assertEquals(100, main.keyboard.getScrollX());
		assertEquals(0, plays(0, 23));
		touch(main.keyboard, MotionEvent.ACTION_UP, 600, 250);
		Thread.sleep(100);
		idle();
		assertEquals(100, main.keyboard.getScrollX());
		// Two fingers down, the first lifts: the drag follows the finger left on the keys.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 300, 250);
		touch(main.keyboard, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				300, 250, 400, 250);
		touch(main.keyboard, MotionEvent.ACTION_POINTER_UP, 300, 250, 400, 250);
		touch(main.keyboard, MotionEvent.ACTION_MOVE, 350, 250);
		assertEquals(150, main.keyboard.getScrollX());
	}
}
