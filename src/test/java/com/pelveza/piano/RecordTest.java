/*
 * Covers recording on the multi-touch keyboard and saving the result. The record button refuses to
 * start without mounted storage. While recording, it locks the menu and the practice controls, and
 * stopping opens the save dialog. Saving writes a text file of times and keys plus, when asked, a
 * MIDI file, and loads the song for practice; cancelling writes neither. recordTwoKeys gives each
 * save case the same two-note input.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Window;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class RecordTest extends PianoTestBase {
	/** Records C at 500 ms and E the gap later, then stops: the save dialog opens. */
	private void recordTwoKeys(long gap) {
		main.recordButton.performClick();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		touch(main.keyboard, MotionEvent.ACTION_UP, 10, 250);
		// The shadow clock moves by exactly the gap, and no real time passes.
		ShadowSystemClock.advanceBy(Duration.ofMillis(gap));
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 140, 250);
		touch(main.keyboard, MotionEvent.ACTION_UP, 140, 250);
		main.recordButton.performClick();
	}

	@Test
	public void recordingNeedsStorageLocksTheControlsAndOpensTheSaveDialog() throws Exception {
		startMain();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.recordButton.performClick();
		assertEquals(main.getString(0x7f080011), ShadowToast.getTextOfLatestToast());
		// Without storage, recording does not start: the menu stays unlocked and practice stays
		// enabled.
		assertFalse(main.menuLocked);
		assertTrue(main.practiceButton.isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.recordButton.performClick();
		assertEquals(main.getString(0x7f080012), ShadowToast.getTextOfLatestToast());
		assertEquals(0x7f020016, imageOf(main.recordButton));
		assertFalse(main.practiceButton.isEnabled());
		assertFalse(main.songsButton.isEnabled());
		// onMenuOpened returns false, so the options menu does not open while recording.
		assertFalse(main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null));
		assertEquals(main.getString(R.string.menu_blocked), ShadowToast.getTextOfLatestToast());

		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		ShadowSystemClock.advanceBy(Duration.ofMillis(700));
		// The first touch is never lifted, and the second ACTION_DOWN still records E 700 ms after
		// C.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 140, 250);
		Recording recording = main.keyboard.keyboardView.recorder;
		assertEquals(2, recording.getCount());
		assertEquals(0, recording.getNotes()[0]);
		assertEquals(4, recording.getNotes()[1]);
		assertEquals(500, recording.getTimes()[0]);
		// The first note is placed at 500 ms, and later notes keep their real gaps from it: 500 +
		// 700.
		assertEquals(1200, recording.getTimes()[1]);

		main.recordButton.performClick();
		assertEquals(0x7f020015, imageOf(main.recordButton));
		assertTrue(main.practiceButton.isEnabled());
		assertFalse(main.menuLocked);
		assertTrue(main.saveDialog.isShowing());
		// Keys played after stopping are not recorded.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		assertEquals(2, recording.getCount());
	}

	@Test
	public void savingWritesTheSongAndItsMidiAndLoadsItForPractice() throws Exception {
		startMain();
		recordTwoKeys(1000);
		File base = new File(Recording.baseDir);
		// The ':' and '<' in the name become spaces and its outer spaces are trimmed, giving "a b
		// c".
		save(" a:b<c ", true, DialogInterface.BUTTON_POSITIVE);
		// The MIDI file below uses 960 ticks per quarter note (0x03C0) at MIDI's default 120 bpm,
		// which is 1.92 ticks per ms. So 500 ms is 960 ticks, coded 0x87 0x40 (7 × 128 + 64). Keys
		// become notes at key + 36 with velocity 100, no note-offs are written, and the track's 18
		// bytes are events of 3, 5, 5 and 5 bytes.
		assertEquals("500 0\n1500 4\n",
				new String(Files.readAllBytes(new File(base, "a b c.xpiano.txt").toPath())));
		// Header, program 0, C (36) 960 ticks in, E (40) 1920 ticks later, end of track.
		assertArrayEquals(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 1, 3, (byte) 0xC0,
				'M', 'T', 'r', 'k', 0, 0, 0, 18,
				0, (byte) 0xC0, 0,
				(byte) 0x87, 0x40, (byte) 0x90, 36, 0x64,
				(byte) 0x8F, 0, (byte) 0x90, 40, 0x64,
				(byte) 0x8F, 0, (byte) 0xFF, 0x2F, 0},
				Files.readAllBytes(new File(base, "a b c.mid").toPath()));
		// Saving also loads the song into the practice overlay and renames the recorder.
		TimelinePainter timeline = main.keyboard.keyboardView.practiceOverlay;
		assertEquals(2, timeline.noteCount);
		assertEquals(1500, timeline.noteTimes[1]);
		assertEquals("a b c", main.keyboard.keyboardView.recorder.getName());
		assertEquals(String.format(main.getString(0x7f08000b), "a b c"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void midiTakesTheToneProgramAndLongGapsAndCancelWritesNothing() throws Exception {
		startMain();
		main.keyboard.keyboardView.setTone(9);
		waitForSounds();
		recordTwoKeys(1000);
		save("strings", true, DialogInterface.BUTTON_POSITIVE);
		byte[] midi = Files.readAllBytes(new File(Recording.baseDir, "strings.mid").toPath());
		// Byte 24 is the program change's data byte, after the 14-byte header, the 8-byte track
		// header, delta 0 and 0xC0; tone 9 writes program 48.
		assertEquals(48, midi[24]);
		// Twenty minutes, 2304000 ticks, take a four-byte delta.
		recordTwoKeys(20 * 60 * 1000);
		save("long", true, DialogInterface.BUTTON_POSITIVE);
		midi = Files.readAllBytes(new File(Recording.baseDir, "long.mid").toPath());
		// In 7-bit groups, 2304000 is 1, 12, 80, 0, which gives 0x81 0x8C 0xD0 0x00 at offset 30,
		// right after the first note-on.
		assertArrayEquals(new byte[] {(byte) 0x81, (byte) 0x8C, (byte) 0xD0, 0, (byte) 0x90, 40},
				Arrays.copyOfRange(midi, 30, 36));
		recordTwoKeys(1000);
		save("cancelled", true, DialogInterface.BUTTON_NEGATIVE);
		// The negative button closes the dialog without writing either file.
		assertFalse(new File(Recording.baseDir, "cancelled.xpiano.txt").exists());
		assertFalse(new File(Recording.baseDir, "cancelled.mid").exists());
	}
}
