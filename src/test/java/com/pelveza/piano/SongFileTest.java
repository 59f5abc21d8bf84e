/*
 * Checks how Recording loads text song files from Recording.baseDir by a name given without the
 * extension, where recording stops taking keys, and which file names the two song filters accept.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import org.junit.Test;

/** The rules that saved songs rest on. */
public class SongFileTest extends PianoTestBase {
	@Test
	public void emptyOrMalformedSongsDoNotLoad() throws Exception {
		Recording recording = new Recording();
		Files.write(new File(Recording.baseDir, "good.xpiano.txt").toPath(), "500 3\n900 7\n".getBytes());
		assertTrue(recording.loadFile("good"));
		assertEquals(2, recording.getCount());
		// The duration is the last line's first number, 900, not the sum of 500 and 900.
		assertEquals(900, recording.getDuration());
		Files.write(new File(Recording.baseDir, "empty.xpiano.txt").toPath(), new byte[0]);
		// A failed load leaves the count at 0, so the two notes loaded above are dropped rather
		// than kept.
		assertFalse(recording.loadFile("empty"));
		assertEquals(0, recording.getCount());
		// The second line has a time but no key, and that rejects the whole file.
		Files.write(new File(Recording.baseDir, "bad.xpiano.txt").toPath(), "500 3\n900\n".getBytes());
		assertFalse(recording.loadFile("bad"));
		assertEquals(0, recording.getCount());
		assertFalse(recording.loadFile("missing"));
	}

	@Test
	public void recordingStopsAtFiveHundredKeys() {
		Recording recording = new Recording();
		assertFalse("not recording yet", recording.recordKey(1));
		recording.startRecording();
		for (int i = 0; i < 500; i++) {
			// Keys cycle through 0 to 49, and each of the 500 is accepted.
			assertTrue(recording.recordKey(i % 50));
		}
		// The 501st key is refused, and the count stays at 500.
		assertFalse(recording.recordKey(1));
		assertEquals(500, recording.getCount());
	}

	@Test
	public void songFilesNeedBothExtensions() {
		// Both filters need a non-empty stem before .xpiano.txt, allow extra dots in it, and match
		// the extension case-sensitively.
		for (FilenameFilter filter : new FilenameFilter[] {new ProjectFileFilter(null), new PianoFileFilter(null)}) {
			assertTrue(filter.accept(null, "tune.xpiano.txt"));
			assertTrue(filter.accept(null, "my.tune.xpiano.txt"));
			assertFalse(filter.accept(null, "xpiano.txt"));
			assertFalse(filter.accept(null, "tune.txt"));
			assertFalse(filter.accept(null, "tune.mid"));
			assertFalse(filter.accept(null, "tune.XPIANO.txt"));
		}
	}
}
