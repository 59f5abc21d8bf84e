/*
 * Builds a single-track MIDI file in memory and writes it out on finish. start records the target
 * path and clears the buffer, writeProgramChange and writeNoteOn append events to trackData while
 * recording is on, and finish writes the header, the track length, the buffered events and an
 * end-of-track event. Writes outside a start/finish pair are ignored.
 */
package com.pelveza.piano;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public final class MidiWriter {

	private String filePath;
	private boolean recording;
	private byte velocity = 0x64;
	/**
	 * Events stop being added once 1000 bytes are used; a note-on writes at most nine bytes and a
	 * program change three, so the 1100-byte buffer is never exceeded.
	 */
	private byte[] trackData = new byte[1100];
	private int dataLength;
	/**
	 * Time of the previous note-on in the caller's units; deltas are measured from it and start
	 * resets it to 0.
	 */
	private long lastTime;

	public MidiWriter() {
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xPiano");
		dir.mkdir();
	}

	public final void writeProgramChange(int tone) {
		if (!recording || dataLength >= 1000)
			return;
		try {
			// Delta time 0, then status 0xC0 (program change on the lowest channel) and the
			// program number.
			trackData[dataLength] = 0;
			dataLength++;
			trackData[dataLength] = (byte) 0xC0;
			dataLength++;
			trackData[dataLength] = (byte) tone;
			dataLength++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void writeNoteOn(int key, int time) {
		if (!recording || dataLength >= 1000)
			return;

		int diff = time - (int) lastTime;
		// The time gap is scaled by 1.92 into ticks; for example a gap of 100 gives 192 ticks.
		double tickDiff = 1.92 * (double) diff;
		int intTickDiff = (int) tickDiff;

		int loc = 0;

		int remainder = intTickDiff;
		byte[] time1Bytes = new byte[6];
		// Splits the ticks into 7-bit groups, lowest first: 192 gives time1Bytes[0]=64,
		// time1Bytes[1]=1 and loc=1. After five groups the top one is set to 127, so at most six
		// bytes result.
		while (remainder >= 128) {
			time1Bytes[loc] = (byte) (remainder % 128);
			remainder = remainder / 128;
			loc++;
			if (loc == 5) {
				remainder = 127;
				break;
			}
		}
		time1Bytes[loc] = (byte) remainder;

		// Writes the higher groups first with the 0x80 continuation bit, then the lowest without
		// it, forming a variable-length delta; 192 becomes 0x81 0x40.
		while (loc > 0) {
			time1Bytes[loc] = (byte) (time1Bytes[loc] + 0x80);
			trackData[dataLength] = time1Bytes[loc];
			dataLength++;
			loc--;
		}

		// Last byte of the delta time
		trackData[dataLength] = time1Bytes[0];
		dataLength++;

		// On command + channel:
		trackData[dataLength] = (byte) (0x90);
		dataLength++;

		// Byte 1
		trackData[dataLength] = (byte) key;
		dataLength++;

		// Byte 2
		trackData[dataLength] = velocity;
		dataLength++;

		lastTime = time;
	}

	public final boolean start(String dir, String fileName) {
		if (recording)
			return false;

		try {
			filePath = dir + "/" + fileName + ".mid";
		} catch (Exception e) {
			String stacktrace = e.toString();
			Log.e("MIDIWriter start", stacktrace);
			return false;
		}
		recording = true;
		dataLength = 0;
		lastTime = 0;
		return true;
	}

	public final boolean finish() {
		if (!recording)
			return false;

		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(filePath);
			byte[] header = new byte[18];

			// Set up header.
			// MThd for type
			header[0] = 'M';
			header[1] = 'T';
			header[2] = 'h';
			header[3] = 'd';

			// Length of header
			header[7] = 6;

			// MIDI file type
			header[9] = 1;

			// Number of tracks
			header[11] = 1;

			// Ticks per quarter note (0x03C0)
			header[12] = 3;
			header[13] = (byte) (0xC0);

			// Track chunk
			header[14] = 'M';
			header[15] = 'T';
			header[16] = 'r';
			header[17] = 'k';

			writer.write(header);

			// Track length includes the end of track data
			int trackLength = dataLength + 5;

			// Create int for length bytes
			// Most significant byte first
			byte[] lenBytes = new byte[4];

			// Big-endian split of the length; for example 300 buffered bytes give 305, written as
			// 0, 0, 1, 49.
			lenBytes[0] = (byte) (trackLength / 256 / 256 / 256 % 256);
			lenBytes[1] = (byte) (trackLength / 256 / 256 % 256);
			lenBytes[2] = (byte) (trackLength / 256 % 256);
			lenBytes[3] = (byte) (trackLength % 256);

			// Write track length to file
			writer.write(lenBytes);

			writer.write(trackData, 0, dataLength);

			byte[] endOfTrack = { (byte) (0xFF), (byte) (0x2F), (byte) (0x00) };

			// Write end of track signal to file
			writer.write((byte) (0x8F));
			// With the 0x8F before it this is a two-byte delta ahead of the FF 2F 00 end-of-track
			// event; these five bytes are the +5 in trackLength. write(int) keeps only the low
			// eight bits, so the negative byte still writes 0x8F.
			writer.write((byte) (0x00));
			writer.write(endOfTrack);

			writer.flush();
			writer.close();
			// recording is cleared only after a successful write; after an exception it stays
			// true, so start keeps refusing and finish can be called again.
			recording = false;

		} catch (Exception e) {
			String stacktrace = e.toString();
			Log.e("MIDIWriter stop", stacktrace);
			if (writer != null)
				try { writer.close(); } catch (Exception closeError) { }
			return false;
		}
		return true;
	}

}
