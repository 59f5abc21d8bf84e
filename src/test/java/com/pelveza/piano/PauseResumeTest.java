/*
 * Checks that pausing Main stores the scroll position and tone, ends practice mode and releases
 * the sound pool. Resuming brings scroll and tone back and reloads the sounds.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class PauseResumeTest extends PianoTestBase {
	@Test
	public void pauseSavesScrollAndToneAndResumeRestoresThem() throws Exception {
		startMain();
		main.keyboard.keyboardView.setTone(7);
		waitForSounds();
		// Touching the overview bar at x 300 sets the scroll to 540, as ScrollTest works out.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 300, 10);
		int scroll = main.keyboard.getScrollX();
		main.practiceButton.performClick();
		assertEquals(0x7f020011, imageOf(main.practiceButton));

		controller.pause();
		assertEquals(scroll, prefs().getInt("PREF_KEY_SCROLL_POS", 0));
		assertEquals(7, prefs().getInt("PREF_KEY_TONE", 0));
		assertFalse(main.practiceMode);
		assertFalse(main.songsButton.isEnabled());
		assertTrue(main.recordButton.isEnabled());
		assertNull(main.keyboard.keyboardView.soundPool);

		// Scrolling to 0 first shows that the restored 540 comes from the stored preference on
		// resume.
		main.keyboard.scrollTo(0, 0);
		controller.resume();
		waitForSounds();
		assertEquals(scroll, main.keyboard.getScrollX());
		assertEquals(main.getResources().getStringArray(R.array.tone_names)[7], main.toneButton.getText().toString());
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		// Tone 7 with sustain plays bank 11; x 10 + 540 is the second octave's D.
		assertEquals(540, scroll);
		// 550 / 64 gives white key 8, the D of the second octave, which is key 12 + 2.
		assertEquals(1, plays(11, 14));

		// Practice mode ended with the pause, so the toggle shows "off" and one press turns it on.
		assertEquals(0x7f020010, imageOf(main.practiceButton));
		main.practiceButton.performClick();
		assertTrue(main.practiceMode);
		assertEquals(0x7f020011, imageOf(main.practiceButton));
	}
}
