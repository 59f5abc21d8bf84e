/*
 * Launches Main and checks the starting screen: only practice and record are enabled, the tone
 * button names the first tone, and the keyboard has a nonzero width.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends PianoTestBase {
	@Test
	public void mainOpensThePianoScreen() throws Exception {
		startMain();
		assertTrue(main.practiceButton.isEnabled());
		assertTrue(main.recordButton.isEnabled());
		assertFalse(main.songsButton.isEnabled());
		assertFalse(main.stopButton.isEnabled());
		assertFalse(main.pauseButton.isEnabled());
		assertFalse(main.startButton.isEnabled());
		assertFalse(main.autoPlayButton.isEnabled());
		// The label comes from the tone_names array, so it follows its first entry and matches
		// tone index 0.
		String firstTone = main.getResources().getStringArray(R.array.tone_names)[0];
		assertEquals(firstTone, main.toneButton.getText().toString());
		assertEquals(0, main.keyboard.keyboardView.getTone());
		assertTrue(main.keyboard.getWidth() > 0);
	}
}
