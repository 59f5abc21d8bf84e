package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The preset scale (C D E F G A B C from key 24, every 500 ms from 500) in a lane a third of the
 * keyboard high: a note sounds once its bottom reaches the hit line at five sixths of the lane,
 * between 400 and 600 ms before it is due.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransportTest extends PianoTestBase {
	private TimelinePainter timeline;

	private void loadScale() throws Exception {
		startMain();
		main.practiceButton.performClick();
		main.songsButton.performClick();
		shadowOf(main.songDialog).clickOnItem(0);
		timeline = main.keyboard.keyboardView.practiceOverlay;
	}

	private Bitmap frameAfter(int millis) {
		return frameAfter(main.keyboard.keyboardView, millis);
	}

	@After
	public void resetLoop() throws Exception {
		if (timeline != null) {
			main.stopButton.performClick();
		}
	}

	@Test
	public void autoPlaySoundsEachNoteOnceAtTheHitLine() throws Exception {
		prefs().edit().putInt("transpose", 12).commit();
		loadScale();
		main.startButton.performClick();
		assertTrue(timeline.running);
		frameAfter(0);
		assertEquals(-2500, timeline.elapsed);
		Bitmap frame = frameAfter(2500 - 100);
		assertEquals(0, plays(0, 24));
		// The first note falls in the lane of key 24 (x 896 to 960), 600 ms above its due line.
		int y = 40 + timeline.laneHeight - timeline.laneHeight * 600 / 2000 + 2;
		assertEquals(0xFF0000FF, frame.getPixel(900, y));
		assertTrue(frame.getPixel(890, y) != 0xFF0000FF);
		frameAfter(200);
		assertEquals(1, plays(0, 24));
		assertEquals(2.0f, pool().getResourcePlaybacks(R.raw.bank00_24).get(0).rate, 0.0001f);
		frameAfter(10);
		assertEquals(1, plays(0, 24));
		assertEquals(0, plays(0, 26));
		// Auto-play off: the next note passes the line silently.
		main.autoPlayButton.performClick();
		assertEquals(0x7f020007, imageOf(main.autoPlayButton));
		frameAfter(500);
		assertEquals(0, plays(0, 26));
		main.autoPlayButton.performClick();
		assertEquals(0x7f020008, imageOf(main.autoPlayButton));
		frameAfter(500);
		assertEquals(1, plays(0, 28));
	}

	@Test
	public void pauseFreezesTheTimeAndStartResumesFromThere() throws Exception {
		loadScale();
		main.startButton.performClick();
		frameAfter(3000);
		assertEquals(500, timeline.elapsed);
		main.pauseButton.performClick();
		frameAfter(1000);
		assertEquals(500, timeline.elapsed);
		assertFalse(timeline.running);
		main.startButton.performClick();
		frameAfter(200);
		assertEquals(700, timeline.elapsed);
	}

	@Test
	public void resetAndTheSongsEndReturnToTheLeadIn() throws Exception {
		loadScale();
		main.startButton.performClick();
		frameAfter(3501);
		assertEquals(1, timeline.currentIndex);
		main.stopButton.performClick();
		waitForLoopReset();
		assertEquals(0, timeline.currentIndex);
		assertFalse(timeline.running);
		// Started again, the loop resets by itself once the last note has passed.
		main.startButton.performClick();
		frameAfter(2500 + 4001);
		assertTrue(timeline.stopped);
		waitForLoopReset();
		timeline = null;
	}

	private void waitForLoopReset() throws Exception {
		waitUntil(() -> timeline.elapsed == -2500);
		assertEquals(-2500, timeline.elapsed);
	}
}
