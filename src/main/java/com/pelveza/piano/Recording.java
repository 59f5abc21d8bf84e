/*
 * Holds up to 500 timed key events in parallel arrays, filled by live recording or by parsing text
 * lines of "time note", and writes them back as text or as MIDI through MidiWriter. count marks
 * how many leading entries of notes and times are valid. startRecording resets count, recordKey
 * appends only while recording is set, and stopRecording ends it. Loads overwrite the same arrays
 * in place, and getNotes and getTimes hand out those live arrays, so callers should read only the
 * first getCount entries.
 */
package com.pelveza.piano;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Recording
{
    /**
     * Only loadFile reads from this folder; saveFile and exportMidi take their directory from the
     * caller.
     */
    static final String baseDir = Environment.getExternalStorageDirectory() + "/xPiano";
    private static final int MAXCAPACITY = 500;
    private String name = null;
    private boolean recording;
    private int[] notes = new int[MAXCAPACITY];
    private int[] times = new int[MAXCAPACITY];
    private int count;
    /**
     * Set only by the two load methods, so after a live recording getDuration still reports the
     * last loaded file's final time.
     */
    private int lastTime;
    private int startTime;
    private MidiWriter midiWriter = new MidiWriter();
    
    public final void startRecording()
    {
        count = 0;
        recording = true;
    }
    
    public final boolean recordKey(int key_code)
    {
        // Once 500 events are stored, later keys are dropped and the call returns false.
        if (recording && count < MAXCAPACITY) {
            notes[count] = key_code;
            if (count == 0) {
                // Starting the clock 500 ms before the first key makes that key's time 500; a key
                // pressed 200 ms later gets 700.
                startTime = ((int)System.currentTimeMillis()-500);
            }
            times[count] = (int)System.currentTimeMillis() - startTime;
            ++count;
            return true;
        }
        return false;
    }
    
    public final boolean loadFromRaw(Context context, String name, int song_id)
    {
        try
        {
        	// The resource id is song_id steps past R.raw.mysong.
        	InputStream inputstream = context.getResources().openRawResource(R.raw.mysong + song_id);
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            String line;
            int i = 0;
            for (; (line = bufferedreader.readLine()) != null; )
            {
                // A line with no space gives -1 here, so substring throws, and the catch below
                // reports failure.
                int spaceIndex = line.indexOf(' ');
                times[i] = Integer.parseInt(line.substring(0, spaceIndex));
                notes[i] = Integer.parseInt(line.substring(spaceIndex+1));
                ++i;
                if (i >= MAXCAPACITY) {
                    break;
                }
            }
            this.name = name;
            count = i;
            // An empty resource leaves i at 0, so this index throws and the catch resets count to
            // 0.
            lastTime = times[i-1];
            bufferedreader.close();
            inputstream.close();
            return true;
        }
        catch (Exception exception)
        {
        	// Entries already parsed stay in the arrays but are hidden by count; name and lastTime
        	// keep their earlier values.
        	count = 0;
            Log.i("load error", exception.toString());
            return false;
        }
    }
    
    public final boolean loadFile(String name)
    {
        FileInputStream inputstream = null;
        try
        {
            // For name "song" this opens baseDir/song.xpiano.txt.
            inputstream = new FileInputStream(new File(baseDir + "/" + name + ".xpiano.txt"));
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            String line;
            int i = 0;
            for (; (line = bufferedreader.readLine()) != null; )
            {
                int spaceIndex = line.indexOf(' ');
                times[i] = Integer.parseInt(line.substring(0, spaceIndex));
                notes[i] = Integer.parseInt(line.substring(spaceIndex+1));
                ++i;
                if (i >= MAXCAPACITY) {
                    break;
                }
            }
            this.name = name;
            count = i;
            lastTime = times[i - 1];
            bufferedreader.close();
            inputstream.close();
            return true;
        }
        catch (Exception exception)
        {
        	count = 0;
            Log.i("load error", exception.toString());
            if (inputstream != null)
                try { inputstream.close(); } catch (Exception closeError) { }
            return false;
        }
    }
    
    /**
     * Writes the same "time note" lines that the loaders parse. An empty recording returns false
     * without creating a file.
     */
    public final boolean saveFile(String dirname, String file_name)
    {
        if (count > 0)
        {
            FileWriter filewriter = null;
            try
            {
                filewriter = new FileWriter(new File(dirname + "/" + file_name + ".xpiano.txt"));
                for (int i = 0; i < count; ++i) {
                    filewriter.write(times[i] + " " + notes[i] + '\n');
                }
                filewriter.flush();
                filewriter.close();
                return true;
            }
            catch (Exception exception)
            {
                Log.i("save error", exception.toString());
                if (filewriter != null)
                    try { filewriter.close(); } catch (Exception closeError) { }
            }
        }
        return false;
    }
    
    public final boolean exportMidi(String dirname, String file_name, int instrument)
    {
        if (count > 0)
        {
            midiWriter.start(dirname, file_name);
            midiWriter.writeProgramChange(instrument);
            for (int i = 0; i < count; ++i) {
                // Key codes are shifted up by 36, so key 0 becomes note 36; times go out as
                // stored, in milliseconds from the recording's start.
                midiWriter.writeNoteOn(notes[i] + 36, times[i]);
            }
            // The result comes from MidiWriter.finish, so a failed write is reported as false.
            return midiWriter.finish();
        }
        return false;
    }
    
    public final void stopRecording()
    {
        recording = false;
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final int getCount()
    {
        return count;
    }
    
    public final int[] getNotes()
    {
        return notes;
    }
    
    public final int[] getTimes()
    {
        return times;
    }
    
    public final int getDuration()
    {
        // Equals the time of the last loaded entry, in the same units as getTimes.
        return lastTime;
    }
}
