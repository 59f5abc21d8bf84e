package com.pelveza.piano;

import java.io.File;
import java.io.FilenameFilter;

final class PianoFileFilter implements FilenameFilter {
    private Main activity;

    PianoFileFilter(Main main) {
        this.activity = main;
    }

    @Override
    public final boolean accept(File file, String string) {
        // Match on the last two extensions, e.g. "song.xpiano.txt"
        int idx = string.lastIndexOf(46);
        // With no dot at all, both searches return -1, so the name is rejected. A single-dot name
        // is rejected too. The match is case-sensitive.
        idx = string.lastIndexOf(46, idx - 1);
        if (idx == -1) {
            return false;
        }
        if (string.substring(idx).equals(".xpiano.txt")) {
            return true;
        }
        return false;
    }
}
