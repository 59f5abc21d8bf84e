/*
 * Drives the multi-touch keyboard with synthetic touches and checks which sound resource plays, at
 * what rate, and which keys each pointer holds. Touches at WHITE_Y hit the white-key row and those
 * at BLACK_Y the black-key row. The pool is read through the base class's plays helper, where each
 * key of each bank is its own resource.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Playing keys on a 640 x 300 keyboard with 10 visible white keys: keys 64 px wide, the overview
 * bar 40 px high, black keys above y 216.
 */
public class KeyboardTest extends PianoTestBase {
	/**
	 * Below the 216 px edge of the black keys only white keys can be hit; between the 40 px bar
	 * and that edge the black-key zones apply.
	 */
	private static final int WHITE_Y = 250, BLACK_Y = 100;

	@Test
	public void touchPlaysTheKeyUnderTheFingerAtTheTransposeRate() throws Exception {
		prefs().edit().putInt("transpose", 2).commit();
		startMain();
		// x 70 lies on the second white key (64 to 127), which is D, chromatic key 2.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 70, WHITE_Y);
		List<ShadowSoundPool.Playback> d = pool().getResourcePlaybacks(R.raw.bank00_00 + 2);
		assertEquals(1, d.size());
		// Transpose 2 plays the sample at 2^(2/12) ≈ 1.12246 times its normal rate.
		assertEquals(1.12246f, d.get(0).rate, 0.0001f);
		assertEquals(2, main.keyboard.keyboardView.getActiveKeys()[0]);
		// A second finger plays its own key: the C# zone reaches from 32 to 88 px.
		touch(main.keyboard, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				70, WHITE_Y, 50, BLACK_Y);
		assertEquals(1, plays(0, 1));
		// getActiveKeys holds one slot per pointer, five in all, and unused slots stay -1.
		assertArrayEquals(new int[] {2, 1, -1, -1, -1}, main.keyboard.keyboardView.getActiveKeys());
		touch(main.keyboard, MotionEvent.ACTION_UP, 70, WHITE_Y);
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, main.keyboard.keyboardView.getActiveKeys());
	}

	@Test
	public void glissandoStartsTheNewKeyAndDropsTheOneLeft() throws Exception {
		startMain();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, WHITE_Y);
		touch(main.keyboard, MotionEvent.ACTION_MOVE, 20, WHITE_Y);
		// Moving within C, from x 10 to 20, does not play it again.
		assertEquals(1, plays(0, 0));
		touch(main.keyboard, MotionEvent.ACTION_MOVE, 140, WHITE_Y);
		// x 140 falls on the third white key (128 to 191), which is E, key 4, and C is released.
		assertEquals(1, plays(0, 4));
		assertArrayEquals(new int[] {4, -1, -1, -1, -1}, main.keyboard.keyboardView.getActiveKeys());
	}

	@Test
	public void keyZonesFollowTheOctaveAndClampToTheLastKey() throws Exception {
		startMain();
		KeyboardView view = main.keyboard.keyboardView;
		// Each row holds x, y and the expected key. An octave spans 7 × 64 = 448 px, so x 518 is D
		// one octave up (2 + 12). Four octaves up, D would be key 50, which lies past the 1856 px
		// keyboard, so it clamps to 49.
		int[][] touches = {
			{31, BLACK_Y, 0}, {32, BLACK_Y, 1}, {88, BLACK_Y, 1}, {89, BLACK_Y, 2},
			{50, WHITE_Y, 0}, {152, BLACK_Y, 3}, {153, BLACK_Y, 4}, {255, BLACK_Y, 6},
			{448 + 70, WHITE_Y, 14}, {4 * 448 + 70, BLACK_Y, 49}};
		for (int[] t : touches) {
			// playNote takes view coordinates directly, bypassing the container's touch handling.
			// stopAllNotes and clearPlayed reset the state so that each row counts exactly one
			// play.
			view.playNote(t[0], t[1]);
			view.stopAllNotes();
			assertEquals("x " + t[0] + " y " + t[1], 1, plays(0, t[2]));
			pool().clearPlayed();
		}
	}

	@Test
	public void liftWithoutSustainStopsTheNotes() throws Exception {
		// With "sound" off, sustain is off for this test.
		prefs().edit().putBoolean("sound", false).commit();
		startMain();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, WHITE_Y);
		// Without sustain tone 0 plays its second bank.
		assertEquals(1, plays(1, 0));
		touch(main.keyboard, MotionEvent.ACTION_UP, 10, WHITE_Y);
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, main.keyboard.keyboardView.getActiveKeys());
	}
}
