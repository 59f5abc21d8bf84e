/*
 * Checks practice mode with real pixel rendering. The toggle enables the song and playback
 * controls, disables recording and lays a tinted overlay over the keys. The song dialog lists
 * saved recordings before the built-in presets. Picking one loads it into the keyboard's recorder
 * and into the practice overlay.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the Canvas draw real pixels, so the pixel reads show the overlay.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeTest extends PianoTestBase {
	/**
	 * Draws the whole keyboard into a fresh 640 x 300 bitmap on each call, so each read sees the
	 * current state.
	 */
	private int pixel(int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888);
		main.keyboard.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void practiceToggleShowsTheOverlayAndSwapsTheControls() throws Exception {
		startMain();
		// The point (10, 60) lies below the 40 px bar, on the first white key.
		assertEquals(0xFFFFFFFF, pixel(10, 60));
		main.practiceButton.performClick();
		assertEquals(0x7f020011, shadowOf(main.practiceButton.getDrawable()).getCreatedFromResId());
		assertTrue(main.songsButton.isEnabled() && main.startButton.isEnabled() && main.pauseButton.isEnabled()
				&& main.stopButton.isEnabled() && main.autoPlayButton.isEnabled());
		assertFalse(main.recordButton.isEnabled());
		// The translucent black lanes lie over the white keys.
		assertEquals(0xFF666666, pixel(10, 60));
		main.practiceButton.performClick();
		assertEquals(0x7f020010, shadowOf(main.practiceButton.getDrawable()).getCreatedFromResId());
		assertFalse(main.songsButton.isEnabled() || main.autoPlayButton.isEnabled());
		assertTrue(main.recordButton.isEnabled());
		assertEquals(0xFFFFFFFF, pixel(10, 60));
	}

	@Test
	public void songListOffersRecordingsThenPresets() throws Exception {
		Files.write(new File(Recording.baseDir, "mine.xpiano.txt").toPath(), "500 24\n".getBytes());
		startMain();
		main.practiceButton.performClick();
		main.songsButton.performClick();
		ListAdapter items = main.songDialog.getListView().getAdapter();
		// The single recording comes first and the presets follow it.
		assertEquals(3, items.getCount());
		assertEquals("mine", items.getItem(0));
		assertEquals("Twinkle Twinkle", items.getItem(2));
		shadowOf(main.songDialog).clickOnItem(2);
		// The same Recording object is read again after the second pick, so the recorder is
		// refilled in place.
		Recording song = main.keyboard.keyboardView.recorder;
		assertEquals("Twinkle Twinkle", song.getName());
		assertEquals(14, song.getCount());
		assertEquals(7500, song.getDuration());
		assertEquals(14, main.keyboard.keyboardView.practiceOverlay.noteCount);
		main.songsButton.performClick();
		shadowOf(main.songDialog).clickOnItem(0);
		assertEquals("mine", song.getName());
		assertEquals(1, main.keyboard.keyboardView.practiceOverlay.noteCount);
		// A newly loaded song starts its overlay 2500 ms before time zero.
		assertEquals(-2500, main.keyboard.keyboardView.practiceOverlay.elapsed);
	}
}
